/*
 * Forwards every call to one picker library shared by all instances and created by the first
 * constructor call; execute interns the name and returns the delegate's result unchanged.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryFactory;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class PickerViewLibrary extends JSLibrary
{
  private static Library pickerLibrary = null;
  
  public PickerViewLibrary()
  {
    if (pickerLibrary != null) {
      return;
    }
    pickerLibrary = LibraryFactory.createPickerViewLibrary();
  }
  
  public final String getNameSpace()
  {
    return "kony.ui.PickerView";
  }
  
  public final Object[] execute(String name, Object[] args)
  {
    name = name.intern();
    return pickerLibrary.execute(name, args);
  }
}
