// A plain stand-in for the Lasso server's Java module interface: a tag call; call() is the host's.
package com.omnipilot.lassopro;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class LassoCall {

   final List<LassoTypeRef> params = new ArrayList<LassoTypeRef>();
   public int code;
   public Object value;
   public String message;

   // Calls a registered tag, or a member tag of self. "-name=value" and "-name" are keywords.
   public static LassoCall call(LassoTypeRef self, String tag, Object... params) throws Exception {
      LassoCall call = new LassoCall();
      for (Object param : params) {
         String[] keyword = {null};
         if ((param instanceof String)&&((String) param).startsWith("-")) {
            keyword = ((String) param).split("=", 2);
            param = (keyword.length > 1) ? keyword[1] : null;
         }
         LassoTypeRef ref = value(param);
         ref.name = keyword[0];
         call.params.add(ref);
      }
      String path = (self == null) ? LassoTagModule.TAGS.get(tag) : (String) self.members.get(tag).value;
      int dot = path.lastIndexOf('.');
      Class<?> module = Class.forName(path.substring(0, dot).replace('/', '.'));
      // As a host loads a module: anew for each tag call.
      Object target = (self == null) ? module.newInstance() : self.javaObject;
      try {
         call.code = (Integer) module.getMethod(path.substring(dot + 1), LassoCall.class, int.class).invoke(target, call, 0);
      } catch (InvocationTargetException e) {
         call.code = -1;
         call.message = e.getCause().getMessage();
      }
      return call;
   }

   private static LassoTypeRef value(Object value) {
      LassoTypeRef ref = new LassoTypeRef();
      ref.value = value;
      if (value instanceof List) {
         List<LassoTypeRef> array = new ArrayList<LassoTypeRef>();
         for (Object element : (List<?>) value) {
            array.add(value(element));
         }
         ref.value = array;
      }
      return ref;
   }

   // No Lasso code is evaluated here, so this always fails.
   public int formatBuffer(String text, LassoValue result) {
      return -1;
   }

   public int getTagParamCount() {
      return params.size();
   }

   public LassoTypeRef getTagParam2(int index) {
      return (index < params.size()) ? params.get(index) : null;
   }

   public int findTagParam2(String name, LassoTypeRef result) {
      for (LassoTypeRef param : params) {
         if (name.equalsIgnoreCase(param.name)) {
            result.value = param.value;
            return 0;
         }
      }
      return -1;
   }

   public int tagParamIsDefined(String name) {
      return findTagParam2(name, new LassoTypeRef());
   }

   // As Lasso converts: the string "400" is 400, text that is no integer 0.
   public long typeGetInteger(LassoTypeRef ref) {
      try {
         return Long.parseLong(String.valueOf(ref.value).trim());
      } catch (NumberFormatException e) {
         return 0;
      }
   }

   public String typeGetString(LassoTypeRef ref) {
      return String.valueOf(ref.value);
   }

   public int arrayGetSize(LassoTypeRef array) {
      return ((List<?>) array.value).size();
   }

   public LassoTypeRef arrayGetElement(LassoTypeRef array, int index) {
      return (LassoTypeRef) ((List<?>) array.value).get(index);
   }

   // The custom value being constructed is what the tag call gives back.
   public LassoTypeRef typeAllocCustom(String type) {
      LassoTypeRef custom = value(type);
      value = custom;
      return custom;
   }

   public LassoTypeRef typeAllocTag(String classPath, String method) {
      return value(classPath + "." + method);
   }

   public int typeAddMember(LassoTypeRef type, String name, LassoTypeRef tag) {
      type.members.put(name, tag);
      return 0;
   }

   public int typeSetCustomJavaObject(LassoTypeRef type, Object object) {
      type.javaObject = object;
      return 0;
   }

   public void setResultMessage(String message) {
      this.message = message;
   }

   public int returnTagValue(Object value) {
      this.value = value;
      return 0;
   }
}
