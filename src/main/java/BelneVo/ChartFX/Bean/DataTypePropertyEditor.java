package BelneVo.ChartFX.Bean;

import java.beans.PropertyEditorSupport;

/** Turns a column's data type name into the Integer that Chart.DataTypes stores. */
public class DataTypePropertyEditor extends PropertyEditorSupport {

   // In the order of their values, as Chart.DataTypes has them.
   private static final String[] NAMES = {"Value", "Label", "NotUsed"};

   public void setAsText(String text) {
      for (int type = 0; type < NAMES.length; type++) {
         if (NAMES[type].equalsIgnoreCase(text)) {
            setValue(new Integer(type));
            return;
         }
      }
      throw new IllegalArgumentException("Unknown data type " + text);
   }
}
