// A plain stand-in for the Lasso server's Java module interface: the text a call puts in a value.
package com.omnipilot.lassopro;

public class LassoValue {

   String data;

   public String data() {
      return data;
   }
}
