/*
 * Bridges the Lasso scripting runtime to a Chart object. Registering the module binds the
 * "chartfx" tag to chart_init, which acts as the constructor: it sets the license, creates the
 * Chart, reads optional -width and -height, and attaches each chart_* method as a member tag of
 * the new value. Later member calls reach those chart_* methods, which read their tag parameters
 * through LassoCall and change the one Chart held in the chart field, so chart_init must run
 * before any of them. chart_setChartType stores an output format that chart_render and chart_data
 * read, with PNG as the default. Member setters return 0, or -9956 with a result message when a
 * parameter is missing or a template fails to load.
 */
package BelneVo.ChartFX.Lasso;

import BelneVo.ChartFX.Bean.DataTypePropertyEditor;
import BelneVo.ChartFX.Chart;
import BelneVo.ChartFX.FlashWriter;
import BelneVo.ChartFX.SVGWriter;
import BelneVo.ChartFX.TextProvider;
import BelneVo.ChartFX.XMLDataProvider;

import com.omnipilot.lassopro.LassoCall;
import com.omnipilot.lassopro.LassoTagModule;
import com.omnipilot.lassopro.LassoTypeRef;
import com.omnipilot.lassopro.LassoValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** This LassoPro module implements the "chartfx"
* custom datatype and associated methods.  It controls
* the ChartFX chart class from a Lasso datatype.
*/
public class ChartFXModule extends LassoTagModule {

   /**
    * Passed to registerTagModule; CHART_TAG also names the custom type that chart_init allocates.
    */
   public static final String MODULE_NAME = "ChartFX";
   public static final String CHART_TAG = "chartfx";
   
   /**
    * Created anew by each chart_init and used by every member method, so it stays null until the
    * constructor has run.
    */
   private Chart chart;
   /**
    * Set by chart_setChartType; when null, chart_render and chart_data fall back to "PNG".
    */
   private String chart_type;
   
   public void registerLassoModule() {
      registerTagModule(MODULE_NAME, CHART_TAG, "chart_init", 3, "Implements chartfx type");
   }
   
   // This LassoPro->Java interface method is invoked to implement the chartfx type.
   public int chart_init(LassoCall call, int methodID) {
      int result;
      int resultFlags=0;
      
      String licenseStr = "";
      
      LassoValue activationStr = new LassoValue();
      // Evaluates a Lasso expression into activationStr; a result of 0 means the evaluation
      // succeeded.
      result = call.formatBuffer("[_chartfx_activation_string]", activationStr);
        // A lookup counts as a license only if it succeeded and returned at least 16 characters;
        // null or shorter data leaves licenseStr empty.
        if ((result == 0)&&(activationStr.data() != null)&&(activationStr.data().length() >= 16)) {
          licenseStr = activationStr.data();
      }
                   
      if (licenseStr.equals("")) {                                
         licenseStr = "YOUR_CHARTFX_LICENSE_STRING";
         System.out.println("Using Chart FX for Lasso Development License");
      } else {
         licenseStr = activationStr.data();
      }

      // Set statically before the Chart is constructed on the next lines.
      Chart.setLicenseString(licenseStr);
      
      System.setProperty("java.awt.headless","true"); //  render without a display
      chart = new Chart();
      
      // if call contained parameters (-width & -height - save them
      if (call.getTagParamCount() > 0) {
         LassoTypeRef paramRef1 = new LassoTypeRef();
         LassoTypeRef paramRef2 = new LassoTypeRef();
         if (call.findTagParam2("-width",paramRef1) == 0) {
            int w = (int)call.typeGetInteger(paramRef1);
            chart.setWidth(w);
         }
         if (call.findTagParam2("-height",paramRef2) == 0) {
            int h = (int)call.typeGetInteger(paramRef2);
            chart.setHeight(h);
         }
      }

      // this method is invoked as the constructor for a new chartfx value
      // store a tag reference to the "chartfx" value being constructed in "self"
      LassoTypeRef self = call.typeAllocCustom(CHART_TAG);
      
      // Each name becomes a member tag bound to the Java method "chart_" plus that name, so
      // "render" calls chart_render; every entry here needs a matching public chart_ method.
      String[] tags = {"setWidth", "setHeight", "setTemplate", "setTemplateStr", "setXMLData", "setTextData",
                       "setLassoData", "setDataType", "render", "data", "setChartType", "smooth"};
                 
      // associate member tags with this chart type
      int tag;
      // A failed activation lookup only chose the development license above; creation goes on.
      result = 0;
      // Stops at the first nonzero result, so the members after it stay unregistered and that code
      // is what the constructor returns.
      for (tag = 0; (tag < tags.length)&&(result == 0); tag++) {
         result = addMemberTag(call, self, tags[tag], "chart_" + tags[tag]);
      }
            
      // if everything went well, attach this module as the value's java object
      if (result == 0) result = call.typeSetCustomJavaObject(self,this);
      
      return result;
   }
   
   /**
    * Sets the width from the first parameter, with the cast truncating to int; a null parameter
    * reference changes nothing and still returns 0.
    */
   public int chart_setWidth(LassoCall call, int methodID) {
      if (call.getTagParamCount() == 0) {
         call.setResultMessage("Missing integer parameter (width)");
         return -9956;
      }
      LassoTypeRef paramRef = call.getTagParam2(0);
      if (paramRef!= null) {
         int w = (int)call.typeGetInteger(paramRef);
          chart.setWidth(w);
      }
      return 0;
   }
   
   /**
    * Same as chart_setWidth, but for the height.
    */
   public int chart_setHeight(LassoCall call, int methodID) {
      if (call.getTagParamCount() == 0) {
         call.setResultMessage("Missing integer parameter (height)");
         return -9956;
      }
      LassoTypeRef paramRef = call.getTagParam2(0);
      if (paramRef!= null) {
         int h = (int)call.typeGetInteger(paramRef);
         chart.setHeight(h);
      }
      return 0;
   }
   
   /**
    * Loads a template from the file named by the first parameter; importChart receives 2
    * unchanged, and any exception becomes -9956 with the file name in the message.
    */
   public int chart_setTemplate(LassoCall call, int methodID) {
      
      if (call.getTagParamCount() == 0) {
         call.setResultMessage("Missing string parameter (Template file)");
         return -9956;
      }
      LassoTypeRef paramRef = call.getTagParam2(0);
      if (paramRef!= null) {
         String fname = call.typeGetString(paramRef);
         try {
            chart.importChart(2, fname);
         } catch (Exception e) {
            call.setResultMessage("Can not load Template file " + fname);
            return -9956;
         }
      }
      return 0;
   }
   
   /**
    * Like chart_setTemplate, but the parameter holds the template content itself, which is turned
    * into bytes in the platform default charset and handed to importChart as an input stream.
    */
   public int chart_setTemplateStr(LassoCall call, int methodID) {
      
      if (call.getTagParamCount() == 0) {
         call.setResultMessage("Missing string parameter (Template data)");
         return -9956;
      }
      LassoTypeRef paramRef = call.getTagParam2(0);

      if (paramRef!= null) {                 
         // get string
         String templateStr = call.typeGetString(paramRef);

           ByteArrayOutputStream bo = new ByteArrayOutputStream();
           try {
              bo.write(templateStr.getBytes());
           } catch (IOException ioe) {}
    
         try {
            chart.importChart(2, new ByteArrayInputStream(bo.toByteArray()));
         } catch (Exception e) {
            // The message carries the whole template text, not a file name.
            call.setResultMessage("Can not load Template data " + templateStr);
            return -9956;
         }         
      }
      return 0;
   }
   
   /**
    * Loads XML from the named file and makes it the chart's data source; the method returns 0
    * without looking at how the load went.
    */
   public int chart_setXMLData(LassoCall call, int methodID) {
      if (call.getTagParamCount() == 0) {
         call.setResultMessage("Missing string parameter (xml file name)");
         return -9956;
      }
      LassoTypeRef paramRef = call.getTagParam2(0);
      if (paramRef!= null) {
         String fname = call.typeGetString(paramRef);
         XMLDataProvider xml = new XMLDataProvider();
         xml.load(fname);
         chart.setDataSource(xml);
      }
      return 0;
   }
   
   /**
    * Uses the parameter string itself as text data for a TextProvider, rather than a file name.
    */
   public int chart_setTextData(LassoCall call, int methodID) {
      if (call.getTagParamCount() == 0) {
         call.setResultMessage("Missing string parameter (xml file name)");
         return -9956;
      }
      LassoTypeRef paramRef = call.getTagParam2(0);
      if (paramRef!= null) {
         String dataStr = call.typeGetString(paramRef);
         TextProvider tp = new TextProvider(dataStr);
         chart.setDataSource(tp);
      }
      return 0;
   }

   /**
    * Flattens a Lasso array of arrays into comma-separated lines for TextProvider; for example
    * [["a",1],["b",2]] becomes "a,1" and "b,2", each followed by the system line.separator.
    */
   public int chart_setLassoData(LassoCall call, int methodID) {
      if (call.getTagParamCount() == 0) {
         call.setResultMessage("Missing Record Array");
         return -9956;
      }
      LassoTypeRef paramRef = call.getTagParam2(0);
      if (paramRef!= null) {
         ByteArrayOutputStream bo = new ByteArrayOutputStream();

         // loop thru an array of arrays
         String lineStr = "";
         LassoTypeRef lineRef;
         LassoTypeRef colRef;
         int line;
         int col;
         int lineCount;
         int colCount;

         lineCount = call.arrayGetSize(paramRef);
         for (line = 0; line < lineCount; line++) {
            // get element (array)
            lineRef = call.arrayGetElement(paramRef, line);
            // create line string
            colCount = call.arrayGetSize(lineRef);
            // Reset for each row so the comma check below skips the first column; every later
            // column is preceded by a comma.
            lineStr = "";
            for (col = 0; col < colCount; col++) {
               // get col element
               colRef = call.arrayGetElement(lineRef, col);
               if (lineStr != "") lineStr += ",";
               lineStr += call.typeGetString(colRef);
            }
            // add line string to the data string (plus line separator)
            try {
               bo.write((lineStr + System.getProperty("line.separator")).getBytes());
            } catch (IOException ioe) {}
         }

         TextProvider tp = new TextProvider(new ByteArrayInputStream(bo.toByteArray()));
         chart.setDataSource(tp);
      }
      return 0;
   }

   /**
    * Takes an index and data-type text; DataTypePropertyEditor turns the text into an Integer that
    * is stored at that index of the chart's data-type list.
    */
   public int chart_setDataType(LassoCall call, int methodID) {
      if (call.getTagParamCount() == 0) {
         call.setResultMessage("Missing parameters for DataType");
         return -9956;
      }

      // The -1 and empty-string defaults mark a parameter that was not read, and either one sends
      // the call to the error return at the end.
      int typeIndex = -1;
      String dataTypeStr = "";
      
      LassoTypeRef typeIndexRef = call.getTagParam2(0);
      if (typeIndexRef!= null) {
         typeIndex = (int)call.typeGetInteger(typeIndexRef);
      }
      LassoTypeRef dataRef = call.getTagParam2(1);
      if (dataRef!= null) {
         dataTypeStr = call.typeGetString(dataRef);
      }

      if ((typeIndex != -1)&&(dataTypeStr != "")) {
         DataTypePropertyEditor dataTypeProperty = new DataTypePropertyEditor();
         dataTypeProperty.setAsText(dataTypeStr);

         chart.getDataType().setItem(typeIndex,(Integer)dataTypeProperty.getValue());
         return 0;
      } 

      call.setResultMessage("Missing parameters for DataType");
      return -9956;
   }
   
   /**
    * Builds the HTML tag for the current chart in the chosen format; SVG and FLASH install their
    * output writer first, and any other name, such as PNG or JPG, goes straight to getHtmlTag.
    */
   public int chart_render(LassoCall call, int methodID) {
      
      Integer width = new Integer(chart.getWidth());
      Integer height = new Integer(chart.getHeight());

      String type = chart_type;
      if (type == null) type = "PNG";
      
      String html=null;
      if ("SVG".equals(type)) {
         chart.setOutputWriter(new SVGWriter());
         chart.setHtmlTag("SVG");
         html = chart.getHtmlTag(width, height, "SVG");
      } else if ("FLASH".equals(type)) {
         chart.setOutputWriter(new FlashWriter());
         chart.setHtmlTag("FLASH");
         html = chart.getHtmlTag(width, height, "FLASH");
      } else {
         html = chart.getHtmlTag(width, height, type);
      }

      return call.returnTagValue(html);
   }

   // returns the raw binary chart data
   public int chart_data(LassoCall call, int methodID) {
      
      Integer width = new Integer(chart.getWidth());
      Integer height = new Integer(chart.getHeight());
      ByteArrayOutputStream returnData = new ByteArrayOutputStream();
      ByteArrayOutputStream imgData = new ByteArrayOutputStream();
      ByteArrayOutputStream errorData = new ByteArrayOutputStream();

      String type = chart_type;
      if (type == null) type = "PNG";
      
      if ("SVG".equals(type)) {
         chart.setOutputWriter(new SVGWriter());
         chart.setHtmlTag("SVG");
         chart.getHtmlDataEx(width, height, "SVG", imgData, returnData, errorData);
      } else if ("FLASH".equals(type)) {
         chart.setOutputWriter(new FlashWriter());
         chart.setHtmlTag("FLASH");
         chart.getHtmlDataEx(width, height, "FLASH", imgData, returnData, errorData);
      } else {
         chart.getHtmlDataEx(width, height, type, imgData, returnData, errorData);
      }

      return call.returnTagValue(imgData.toByteArray());
   }


   /**
    * Stores the string as given; it is only interpreted when chart_render or chart_data pass it
    * on.
    */
   public int chart_setChartType(LassoCall call, int methodID) {
      
      if (call.getTagParamCount() == 0) {
         call.setResultMessage("Missing type parameter (PNG|JPG|FLASH|SVG)");
         return -9956;
      }
      LassoTypeRef paramRef = call.getTagParam2(0);
      if (paramRef!= null) {
         chart_type = call.typeGetString(paramRef);
      }
      
      return 0;
   }


 
    /**
     * Each named parameter present (tagParamIsDefined returns 0) ORs in one bit: -Fill 1, -Border
     * 2, -Text 4, -TextSystem 8, so -Fill with -Text gives 5. -None resets the flags to 0 whatever
     * else is given, and no parameters also give 0.
     */
    public int chart_smooth(LassoCall call, int methodID) { 
      int smoothFlags = 0;
      
      if (call.tagParamIsDefined("-Fill") == 0)       smoothFlags |= 1;
      if (call.tagParamIsDefined("-Border") == 0)     smoothFlags |= 2;
      if (call.tagParamIsDefined("-Text") == 0)       smoothFlags |= 4;
      if (call.tagParamIsDefined("-TextSystem") == 0) smoothFlags |= 8;
      if (call.tagParamIsDefined("-None") == 0)       smoothFlags = 0;
      
      chart.setSmoothFlags(smoothFlags);
      return 0;
    }
   
   
   
   /** Add a member tag method to the indicated type object */
   private int addMemberTag(LassoCall call, LassoTypeRef type, String name, String tag) {
      // Lasso locates the Java method by the class name with dots turned into slashes, here
      // "BelneVo/ChartFX/Lasso/ChartFXModule", plus the method name such as "chart_render".
      LassoTypeRef tagRef = call.typeAllocTag(this.getClass().getName().replace('.', '/'), tag);
      // A null tag reference yields -9956, which ends the registration loop in chart_init.
      if (tagRef != null) {
         return call.typeAddMember(type, name, tagRef);
      }
      return -9956;
   }
}
