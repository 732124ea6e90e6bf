// A plain stand-in for the Lasso server's Java module interface, which can't be had here.
package com.omnipilot.lassopro;

import java.util.HashMap;
import java.util.Map;

public abstract class LassoTagModule {

   // Each tag with the "class/path.method" that it calls.
   static final Map<String, String> TAGS = new HashMap<String, String>();

   public abstract void registerLassoModule();

   public void registerTagModule(String moduleName, String tagName, String methodName, int flags, String description) {
      TAGS.put(tagName, getClass().getName().replace('.', '/') + "." + methodName);
   }
}
