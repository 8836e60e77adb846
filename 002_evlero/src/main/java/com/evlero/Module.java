/*
 * Owns a native module made by the no-argument constructor and passes unlock strings to it,
 * returning the native status code unchanged. Delete or finalization releases the module once.
 */
package com.evlero;

public class Module {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Module(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Module obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared first and the address zeroed afterwards, so a second delete or the
   * finalizer becomes a no-op.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        evleroJNI.delete_Module(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Module() {
    this(evleroJNI.new_Module(), true);
  }

  public int Unlock(String pAppID, String pKey) {
    return evleroJNI.Module_Unlock(swigCPtr, this, pAppID, pKey);
  }
   
}
