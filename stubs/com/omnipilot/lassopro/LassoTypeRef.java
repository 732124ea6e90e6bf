// A plain stand-in for the Lasso server's Java module interface: a reference to a Lasso value.
package com.omnipilot.lassopro;

import java.util.HashMap;
import java.util.Map;

public class LassoTypeRef {

   // A keyword parameter's name, such as "-width".
   String name;
   // A custom value's type name, a tag's "class/path.method", or a List of LassoTypeRef for an array.
   Object value;
   public final Map<String, LassoTypeRef> members = new HashMap<String, LassoTypeRef>();
   Object javaObject;
}
