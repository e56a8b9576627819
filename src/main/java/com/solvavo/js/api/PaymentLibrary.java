/*
 * Exposes two payment functions to scripts. execute checks the arguments, logs entry and exit, and
 * hands the work to a PaymentHandler, so any result reaches the script through that handler and
 * not through the return value, which is always null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class PaymentLibrary extends JSLibrary {
	  
	 static {
	    String[] functionNames = new String[2];
	    functionNames[0] = "canWeMakePayment";
	    functionNames[1] = "getPaymentData";
	  }
	  public final String getNameSpace()
	  {
	    return "payment";
	  }
	  
	  /**
	   * A name matching neither branch returns null after only the ENTER log line.
	   */
	  public final Object[] execute(String name, Object[] args)
	  {
	    KonyApplication.getLogger().log(1, "JSPaymentsLib", " ENTER  kony.payment." + name);
	    // Interned so the == comparisons against literals match equal strings.
	    if ((name = name.intern()) == "canWeMakePayment")
	    {
	      Function callback;
	      // A null or empty argument array throws error 100; a first argument that is not a
	      // Function throws error 101. Both are preceded by an EXIT log line.
	      if ((args != null) && (args.length > 0))
	      {
	        if ((args.length > 0) && ((args[0] instanceof Function)))
	        {
	          callback = (Function)args[0];
	        }
	        else
	        {
	          KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment.canWeMakePayment " + "via invalid args expected funcation input");
	          throw new LuaError(101, "Error", "Invalid type of arguments to canWeMakePayment()");
	        }
	      }
	      else
	      {
	        KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment.canWeMakePayment" + " via invalid no of args");
	        throw new LuaError(100, "Error", "Invalid number of arguments to canWeMakePayment()");
	      }
	      
	      // optional second argument
	      LuaTable options = null;
	      
	      // A second argument that is not a LuaTable is ignored, and options stays null.
	      if ((args.length > 1) && ((args[1] instanceof LuaTable))){
	          
	          options = (LuaTable)args[1];
	      }
	      
	      // Each call builds a new handler, while getPaymentData uses the shared instance.
	      PaymentHandler paymentHandler = new PaymentHandler();
	      paymentHandler.checkCanMakePayment(callback, options);
	      KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment.canWeMakePayment ");
	    }
	    else
	    {
	      if (name == "getPaymentData")
	      {
	        // Without an activity context the call only logs and returns null, raising no error
	        // for the script.
	        if (KonyMain.getActivityContext() == null)
	        {
	          KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment.getPaymentData via konyactivity is null");
	        }
	        else
	        {
	          // Needs at least two arguments; a two-element array passes args[0], args[1] and a
	          // null third argument.
	          if ((args != null) && (args.length >= 2))
	          {
		         Object firstArg = args.length > 0 ? args[0] : null;
		         Object secondArg = args.length > 1 ? args[1] : null;
		         Object thirdArg = args.length > 2 ? args[2] : null;
		                PaymentHandler paymentHandler = PaymentHandler.getInstance();
		                paymentHandler.requestPaymentData(firstArg, secondArg, thirdArg);
		                KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment.getPaymentData ");
	          }
	          else
	          {
	            KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment.getPaymentData " + "via invalid no of args ");
	            throw new LuaError(100, "Error", "Invalid number of arguments to getPaymentData()");
	          }
	        }
	      }
	    }
	    return null;
	  }
}
