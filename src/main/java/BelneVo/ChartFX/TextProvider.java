package BelneVo.ChartFX;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Scanner;

/** Chart data as text: a row a line, its cells separated by commas. */
public class TextProvider extends DataProvider {

   public TextProvider(String fileName) {
      this(open(fileName));
   }

   // The platform charset, as ChartFXModule.chart_setLassoData writes its rows.
   public TextProvider(InputStream in) {
      Scanner lines = new Scanner(in);
      while (lines.hasNextLine()) {
         String line = lines.nextLine();
         if (line.trim().length() > 0) rows.add(line.split(","));
      }
      lines.close();
   }

   private static InputStream open(String fileName) {
      try {
         return new FileInputStream(fileName);
      } catch (FileNotFoundException e) {
         throw new UncheckedIOException(e);
      }
   }
}
