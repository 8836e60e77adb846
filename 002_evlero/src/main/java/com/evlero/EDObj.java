/*
 * Wraps one native object behind a raw address and tracks whether this wrapper owns it. Delete and
 * the finalizer release that object at most once, and subclasses chain their own release into
 * delete.
 */
package com.evlero;

public class EDObj {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected EDObj(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(EDObj obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native release and the address is zeroed after it, so repeated
   * calls, including a later finalize, do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        evleroJNI.delete_EDObj(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SWIGTYPE_p_void Handle() {
    long cPtr = evleroJNI.EDObj_Handle(swigCPtr, this);
    // The returned wrapper does not own the address, and a native result of 0 becomes null.
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }

  public EDObj(EDObj other) {
    this(evleroJNI.new_EDObj(EDObj.getCPtr(other), other), true);
  }

  public boolean ValidHandle() {
    return evleroJNI.EDObj_ValidHandle(swigCPtr, this);
  }

  public void Enable(SWIGTYPE_p_void hModule, int nIndex) {
    evleroJNI.EDObj_Enable__SWIG_0(swigCPtr, this, SWIGTYPE_p_void.getCPtr(hModule), nIndex);
  }

  public void Enable(SWIGTYPE_p_void hModule) {
    evleroJNI.EDObj_Enable__SWIG_1(swigCPtr, this, SWIGTYPE_p_void.getCPtr(hModule));
  }

}
