package BelneVo.ChartFX;

import java.io.OutputStream;

import org.jfree.chart.JFreeChart;

/** What Chart.setOutputWriter takes: the writer of a format that ImageIO does not write. */
public interface OutputWriter {

   void write(JFreeChart chart, int width, int height, OutputStream out) throws Exception;
}
