/*
 * Draws the chart through SVGGraphics2D onto a rectangle of the given size and writes the SVG text
 * as UTF-8 bytes.
 */
package BelneVo.ChartFX;

import java.awt.Rectangle;
import java.io.OutputStream;

import org.jfree.chart.JFreeChart;
import org.jfree.graphics2d.svg.SVGGraphics2D;

/** Writes the chart as an SVG document. */
public class SVGWriter implements OutputWriter {

   public void write(JFreeChart chart, int width, int height, OutputStream out) throws Exception {
      SVGGraphics2D svg = new SVGGraphics2D(width, height);
      chart.draw(svg, new Rectangle(width, height));
      out.write(svg.getSVGDocument().getBytes("UTF-8"));
   }
}
