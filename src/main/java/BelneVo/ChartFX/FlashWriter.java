/*
 * Draws the chart as an RGB JPEG through ImageIO and wraps it in an uncompressed Flash movie. The
 * movie holds the JPEG as image 1 and a shape 2 filled with it. It places shape 2 at the origin
 * and shows a single frame.
 */
package BelneVo.ChartFX;

import com.flagstone.transform.Movie;
import com.flagstone.transform.MovieHeader;
import com.flagstone.transform.Place2;
import com.flagstone.transform.ShowFrame;
import com.flagstone.transform.datatype.Bounds;
import com.flagstone.transform.image.DefineJPEGImage2;
import com.flagstone.transform.util.image.ImageShape;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.jfree.chart.JFreeChart;

/** Writes the chart as a Flash movie of one frame that shows the chart's JPEG. */
public class FlashWriter implements OutputWriter {

   public void write(JFreeChart chart, int width, int height, OutputStream out) throws Exception {
      ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
      ImageIO.write(chart.createBufferedImage(width, height, BufferedImage.TYPE_INT_RGB, null), "jpg", jpeg);
      MovieHeader header = new MovieHeader();
      // SWF measures in twips, 20 to the pixel.
      header.setFrameSize(new Bounds(0, 0, width * 20, height * 20));
      header.setFrameRate(12);
      // Uncompressed, the movie starts with the signature FWS, which the tests read.
      header.setCompressed(false);
      // Ids must differ: Place2 refers to the shape, 2, and the shape to the image, 1.
      DefineJPEGImage2 image = new DefineJPEGImage2(1, jpeg.toByteArray());
      Movie movie = new Movie();
      movie.add(header).add(image).add(new ImageShape().defineShape(2, image)).add(Place2.show(2, 1, 0, 0)).add(ShowFrame.getInstance());
      movie.encodeToStream(out);
   }
}
