/*
 * Checks each chartfx tag end to end through LassoCall. Before each test the module is registered
 * and a default chart is made. Helpers call a tag and fail on a nonzero code, read back the image
 * size, and search the chart's SVG for text. Other helpers write temporary files and join an error
 * code with its message. The tests cover sizing, templates, the three data sources, data types,
 * chart types, render, smoothing and error reports.
 */
package BelneVo.ChartFX.Lasso;

import static org.junit.jupiter.api.Assertions.*;

import com.omnipilot.lassopro.LassoCall;
import com.omnipilot.lassopro.LassoTypeRef;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each job as Lasso runs it: the host registers the module, calls chartfx, then member tags.
class ChartFXModuleTest {

   /**
    * JUnit makes a new folder for each test and removes it afterwards.
    */
   @TempDir
   Path folder;
   // 400 by 300, the default size.
   LassoTypeRef chart;

   @BeforeEach
   void create() throws Exception {
      new ChartFXModule().registerLassoModule();
      chart = (LassoTypeRef) call(null, "chartfx");
   }

   // Calls a tag that must succeed and gives back its value.
   private static Object call(LassoTypeRef chart, String tag, Object... params) throws Exception {
      LassoCall call = LassoCall.call(chart, tag, params);
      // A nonzero code fails the test and shows the tag's message.
      assertEquals(0, call.code, call.message);
      return call.value;
   }

   private static String size(LassoTypeRef chart) throws Exception {
      // ImageIO.read returns null for SVG or Flash bytes, so this works only while the chart type
      // is a raster one.
      BufferedImage image = ImageIO.read(new ByteArrayInputStream((byte[]) call(chart, "data")));
      return image.getWidth() + "x" + image.getHeight();
   }

   // Whether the chart's SVG shows each text.
   private static boolean shows(LassoTypeRef chart, String... texts) throws Exception {
      // The chart type stays SVG after this, so later data calls give SVG until setChartType is
      // called again.
      call(chart, "setChartType", "SVG");
      String svg = new String((byte[]) call(chart, "data"), "UTF-8");
      for (String text : texts) {
         if (!svg.contains(text)) return false;
      }
      return true;
   }

   private String file(String text) throws Exception {
      // An empty prefix and suffix are enough, since the tests need only the path.
      return Files.write(Files.createTempFile(folder, "", ""), text.getBytes("UTF-8")).toString();
   }

   @Test
   void chartfxGivesAValueWithItsMemberTagsAtTheSizeGiven() throws Exception {
      LassoTypeRef chart = (LassoTypeRef) call(null, "chartfx", "-width=320", "-height=200");
      // The value carries its twelve member tags in its members map.
      assertEquals(12, chart.members.size());
      assertEquals("320x200", size(chart));
   }

   @Test
   void setWidthAndSetHeightResizeTheChart() throws Exception {
      call(chart, "setWidth", 250);
      call(chart, "setHeight", 150);
      assertEquals("250x150", size(chart));
   }

   // A pie, unlike the default bar chart, draws no axis lines.
   @Test
   void setTemplateAppliesGalleryAndTitleOfTheFile() throws Exception {
      call(chart, "setTemplate", file("<chart gallery='pie' title='Quarterly'/>"));
      // The title appears as text; a bar chart would draw line elements for its axes.
      assertTrue(shows(chart, ">Quarterly<") && !shows(chart, "<line"));
   }

   @Test
   void setTemplateStrAppliesGalleryAndTitleOfTheText() throws Exception {
      call(chart, "setTemplateStr", "<chart gallery='pie' title='Shares'/>");
      assertTrue(shows(chart, ">Shares<") && !shows(chart, "<line"));
   }

   @Test
   void setXMLDataShowsTheRowsOfTheFile() throws Exception {
      call(chart, "setXMLData", file("<rows>\n <row><m>Jan</m><sales>1</sales></row>\n <row><m>Feb</m><sales>2</sales></row>\n</rows>"));
      // The first row's element names head the columns, so sales appears as the series name.
      assertTrue(shows(chart, ">Jan<", ">Feb<", ">sales<"));
   }

   @Test
   void setTextDataShowsTheRowsOfTheFile() throws Exception {
      call(chart, "setTextData", file("m,sales\nJan,1\nFeb,2\n"));
      assertTrue(shows(chart, ">Jan<", ">Feb<", ">sales<"));
   }

   @Test
   void setLassoDataShowsTheRowsOfTheArray() throws Exception {
      call(chart, "setLassoData", Arrays.asList(Arrays.asList("Jan", 1), Arrays.asList("Feb", 2)));
      // The first row holds the number 1, so it stays data and no header is taken.
      assertTrue(shows(chart, ">Jan<", ">Feb<"));
   }

   @Test
   void setDataTypeNotUsedLeavesTheColumnOut() throws Exception {
      call(chart, "setLassoData", Arrays.asList(Arrays.asList("m", "sales", "costs"), Arrays.asList("Jan", 1, 5)));
      // Column 1, from 0, is sales, so only costs remains as a series.
      call(chart, "setDataType", 1, "notused");
      assertTrue(shows(chart, ">costs<") && !shows(chart, ">sales<"));
   }

   @Test
   void setChartTypeChoosesTheBytesOfDataAndRender() throws Exception {
      // Bytes 1 to 3 of a PNG spell PNG, so the default type is PNG.
      assertEquals("PNG", new String((byte[]) call(chart, "data"), 1, 3));
      call(chart, "setChartType", "JPG");
      assertTrue(((String) call(chart, "render")).startsWith("<img src=\"data:image/jpeg;base64,/9j/"));
      assertTrue(shows(chart, "<svg", "width='400'"));
      call(chart, "setChartType", "FLASH");
      byte[] swf = (byte[]) call(chart, "data");
      assertEquals("FWS", new String(swf, 0, 3));
      // The frame size: a 5-bit field length, then x from, x to, y from, y to in twips.
      long header = 0;
      // The frame rectangle starts at byte 8, after the signature, version and length, and 8 bytes
      // are read big-endian.
      for (int b = 8; b < 16; b++) {
         header = header << 8 | (swf[b] & 0xff);
      }
      // The top 5 bits give the width n of each field; all four fields must fit in 64 bits, so 5 +
      // 4n is at most 64.
      int n = (int) (header >>> 59);
      // The second field is x to, here 400 pixels times 20, or 8000 twips; the fourth is y to.
      assertEquals(400 * 20, header >>> (59 - 2 * n) & ((1 << n) - 1));
      assertEquals(300 * 20, header >>> (59 - 4 * n) & ((1 << n) - 1));
   }

   @Test
   void renderGivesAnHtmlTagThatEmbedsTheChartBytes() throws Exception {
      String html = (String) call(chart, "render");
      assertTrue(html.matches("<img src=\"data:image/png;base64,[^\"]+\" width=\"400\" height=\"300\">"), html);
      // Splitting on commas and quotes puts the base64 text at index 2, after the tag start and
      // the data:image/png;base64 prefix.
      assertArrayEquals((byte[]) call(chart, "data"), Base64.getDecoder().decode(html.split("[,\"]")[2]));
   }

   // Smoothing blends the edges of shapes and letters, so the PNG packs less well.
   @Test
   void smoothTurnsAntiAliasingOfShapesAndTextOnAndNoneTurnsAllOff() throws Exception {
      call(chart, "setTemplateStr", "<chart gallery='pie' title='Shares'/>");
      call(chart, "setLassoData", Arrays.asList(Arrays.asList("Jan", 1), Arrays.asList("Feb", 2)));
      // The test expects -None to switch all smoothing off, even with -Fill and -Text given before
      // it.
      call(chart, "smooth", "-Fill", "-Text", "-None");
      int none = ((byte[]) call(chart, "data")).length;
      call(chart, "smooth", "-Fill");
      int shapes = ((byte[]) call(chart, "data")).length;
      call(chart, "smooth", "-Border", "-TextSystem");
      // More smoothing blends more pixels, so each PNG must be larger than the one before it.
      assertTrue((none < shapes)&&(shapes < ((byte[]) call(chart, "data")).length));
   }

   private static String error(LassoTypeRef chart, String tag, Object... params) throws Exception {
      LassoCall call = LassoCall.call(chart, tag, params);
      return call.code + " " + call.message;
   }

   @Test
   void memberTagsReportMissingOrBadParameters() throws Exception {
      assertEquals("-9956 Missing integer parameter (width)", error(chart, "setWidth"));
      assertEquals("-9956 Missing integer parameter (height)", error(chart, "setHeight"));
      String bad = file("<chart");
      assertEquals("-9956 Can not load Template file " + bad, error(chart, "setTemplate", bad));
      assertEquals("-9956 Can not load Template data <chart", error(chart, "setTemplateStr", "<chart"));
      assertEquals("-9956 Missing parameters for DataType", error(chart, "setDataType", 1));
      // Code -1 means the tag method threw; the message is the one DataTypePropertyEditor throws
      // for an unknown name.
      assertEquals("-1 Unknown data type Bogus", error(chart, "setDataType", 1, "Bogus"));
   }
}
