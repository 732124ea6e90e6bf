/*
 * Builds a JFreeChart from the rows of a DataProvider and turns it into image bytes plus an HTML
 * tag that carries those bytes as a data URI. The setters and importChart only store state: size,
 * gallery, title, data source, column types, output writer, tag kind and smoothing flags. The
 * chart is drawn only when getHtmlTag or getHtmlDataEx calls draw. draw finds the header row,
 * works out column types, fills a category dataset and picks a chart factory by gallery. The bytes
 * then come from the output writer for SVG and FLASH, or from ImageIO for other types. Failures
 * are printed to the error stream, not thrown.
 */
package BelneVo.ChartFX;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DatasetUtils;
import org.w3c.dom.Element;

/** The chart that ChartFXModule drives, drawn by JFreeChart. */
public class Chart {

   private static String licenseString;

   private int width = 400;
   private int height = 300;
   private String gallery = "bar";
   private String title;
   private DataProvider dataSource;
   /**
    * Final and handed out live by getDataType, so setItem calls made through it change what the
    * next draw sees.
    */
   private final DataTypes dataType = new DataTypes();
   /**
    * While this is null, SVG and FLASH go to ImageIO as well.
    */
   private OutputWriter outputWriter;
   /**
    * Only the value FLASH makes an embed tag; any other value, including null, makes an img tag.
    */
   private String htmlTag;
   // Fill 1 and Border 2 smooth the shapes, Text 4 and TextSystem 8 the text.
   private int smoothFlags = 15;

   /** The columns' data types, by column from 0, as DataTypePropertyEditor gives them. */
   public static class DataTypes extends HashMap<Integer, Integer> {
      /**
       * draw keeps a column only when its type is one of these two, so another type such as 2
       * leaves the column out.
       */
      static final int VALUE = 0;
      static final int LABEL = 1;

      public void setItem(int column, Integer type) {
         put(column, type);
      }
   }

   public static void setLicenseString(String license) {
      licenseString = license;
   }

   public int getWidth() {
      return width;
   }

   public void setWidth(int width) {
      this.width = width;
   }

   public int getHeight() {
      return height;
   }

   public void setHeight(int height) {
      this.height = height;
   }

   // Format 2 is XML: a root element whose attributes set the gallery (bar, line, area, pie) and title.
   public void importChart(int format, String fileName) throws Exception {
      importChart(format, new FileInputStream(fileName));
   }

   public void importChart(int format, InputStream in) throws Exception {
      Element template = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      // getAttribute gives an empty string for a missing attribute, which matches no gallery name
      // in draw, so the chart is a bar chart.
      gallery = template.getAttribute("gallery");
      title = template.getAttribute("title");
   }

   public void setDataSource(DataProvider dataSource) {
      this.dataSource = dataSource;
   }

   public DataTypes getDataType() {
      return dataType;
   }

   public void setOutputWriter(OutputWriter outputWriter) {
      this.outputWriter = outputWriter;
   }

   public void setHtmlTag(String htmlTag) {
      this.htmlTag = htmlTag;
   }

   public void setSmoothFlags(int smoothFlags) {
      this.smoothFlags = smoothFlags;
   }

   public String getHtmlTag(Integer width, Integer height, String type) {
      ByteArrayOutputStream html = new ByteArrayOutputStream();
      // The image and error streams are thrown away, so a failed draw gives an empty string.
      getHtmlDataEx(width, height, type, new ByteArrayOutputStream(), html, new ByteArrayOutputStream());
      return html.toString();
   }

   // SVG and FLASH are the output writer's, other types ImageIO's, from RGB since JPEG has no alpha.
   public void getHtmlDataEx(Integer width, Integer height, String type, OutputStream imageOut, OutputStream htmlOut, OutputStream errorOut) {
      try {
         JFreeChart chart = draw();
         ByteArrayOutputStream image = new ByteArrayOutputStream();
         // For example, PNG gives image/png and JPG gives image/jpeg.
         String mimeType = "image/" + ("JPG".equalsIgnoreCase(type) ? "jpeg" : type.toLowerCase());
         if ((outputWriter != null)&&("SVG".equals(type) || "FLASH".equals(type))) {
            outputWriter.write(chart, width, height, image);
            mimeType = "SVG".equals(type) ? "image/svg+xml" : "application/x-shockwave-flash";
         } else if (!ImageIO.write(chart.createBufferedImage(width, height, BufferedImage.TYPE_INT_RGB, null), type, image)) {
            throw new IllegalArgumentException("No writer for the chart type " + type);
         }
         // The bytes go to imageOut before the tag is written, so a failure while writing the tag
         // still leaves the image written.
         image.writeTo(imageOut);
         // No image server serves a file here.
         htmlOut.write(("<" + ("FLASH".equals(htmlTag) ? "embed" : "img") + " src=\"data:" + mimeType + ";base64,"
               + Base64.getEncoder().encodeToString(image.toByteArray()) + "\" width=\"" + width + "\" height=\"" + height + "\">").getBytes());
      } catch (Exception e) {
         new PrintStream(errorOut).print(e);
      }
   }

   private static Double number(String text) {
      try {
         return Double.valueOf(text);
      } catch (NumberFormatException e) {
         return null;
      }
   }

   private JFreeChart draw() {
      // Works on a copy so that removing the header row leaves the provider's rows unchanged.
      List<String[]> rows = new ArrayList<String[]>();
      if (dataSource != null) rows.addAll(dataSource.rows);
      // A first row without a number names the series.
      String[] names = rows.isEmpty() ? new String[0] : rows.get(0);
      // For example, m,sales has no number and names the columns, while Jan,1 has the number 1 and
      // stays a data row.
      for (String cell : names) {
         if (number(cell) != null) names = new String[0];
      }
      if (names.length > 0) rows.remove(0);

      // A column whose type is not set is a Value when all its cells are numbers, else a Label.
      Map<Integer, Integer> types = new HashMap<Integer, Integer>(dataType);
      for (String[] row : rows) {
         for (int column = 0; column < row.length; column++) {
            if (dataType.containsKey(column)) continue;
            // A column starts as a Value and becomes a Label at its first non-number, never back:
            // with cells 1 then x, the column is a Label.
            if (number(row[column]) == null) {
               types.put(column, DataTypes.LABEL);
            } else if (!types.containsKey(column)) {
               types.put(column, DataTypes.VALUE);
            }
         }
      }

      // Label cells name a row's point, each Value column is a series, other columns are left out.
      DefaultCategoryDataset values = new DefaultCategoryDataset();
      for (int line = 0; line < rows.size(); line++) {
         String[] row = rows.get(line);
         String label = "";
         for (int column = 0; column < row.length; column++) {
            // Every index of every row has a type by now, so the lookup finds one. Label cells Q1
            // and North give the point Q1 North.
            if (types.get(column) == DataTypes.LABEL) label += row[column] + " ";
         }
         // A row with no Label cells is named by its place, from 1.
         if (label.length() == 0) label = String.valueOf(line + 1);
         for (int column = 0; column < row.length; column++) {
            if (types.get(column) == DataTypes.VALUE) {
               // A column past the header's end is named by index, for example Column 2.
               values.addValue(number(row[column]), (column < names.length) ? names[column] : "Column " + column, label.trim());
            }
         }
      }

      JFreeChart chart;
      if ("pie".equalsIgnoreCase(gallery)) {
         // A pie shows only the first series; its points are the row labels.
         chart = ChartFactory.createPieChart(title, DatasetUtils.createPieDatasetForRow(values, 0));
      } else if ("line".equalsIgnoreCase(gallery)) {
         chart = ChartFactory.createLineChart(title, null, null, values);
      } else if ("area".equalsIgnoreCase(gallery)) {
         chart = ChartFactory.createAreaChart(title, null, null, values);
      } else {
         chart = ChartFactory.createBarChart(title, null, null, values);
      }
      // Bits 1 and 2 switch shape smoothing and bits 4 and 8 switch text: the default 15 turns on
      // both, 1 only shapes, and 0 neither.
      chart.setAntiAlias((smoothFlags & 3) != 0);
      chart.setTextAntiAlias((smoothFlags & 12) != 0);
      return chart;
   }
}
