// Does Lasso's part: registers the module, creates a chart, gives it data, prints render, writes data.
// Arguments: the chart type (PNG, JPG, SVG, FLASH), the file to write, an optional text data file.

import BelneVo.ChartFX.Lasso.ChartFXModule;

import com.omnipilot.lassopro.LassoCall;
import com.omnipilot.lassopro.LassoTypeRef;

import java.io.FileOutputStream;
import java.util.Arrays;

public class ChartFXExample {

   public static void main(String[] args) throws Exception {
      new ChartFXModule().registerLassoModule();
      LassoTypeRef chart = (LassoTypeRef) LassoCall.call(null, "chartfx", "-width=480", "-height=320").value;
      Object rows = Arrays.asList(Arrays.asList("Jan", 12), Arrays.asList("Feb", 18), Arrays.asList("Mar", 9));
      LassoCall data = LassoCall.call(chart, (args.length > 2) ? "setTextData" : "setLassoData", (args.length > 2) ? args[2] : rows);
      if (data.code != 0) throw new IllegalStateException(data.message);
      LassoCall.call(chart, "setChartType", args[0]);
      System.out.println(LassoCall.call(chart, "render").value);
      FileOutputStream out = new FileOutputStream(args[1]);
      out.write((byte[]) LassoCall.call(chart, "data").value);
      out.close();
   }
}
