/*
 * Wraps a native converter whose FormCAD and FromOFD calls send a byte array with its length and
 * return the result bytes, with progress, close and raw field accessors. Its creation, upcast and
 * release follow the same pattern as OFDConv.
 */
package com.evlero;

public class PDFConv extends EDObj {
  private transient long swigCPtr;

  protected PDFConv(long cPtr, boolean cMemoryOwn) {
    super(evleroJNI.PDFConv_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PDFConv obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Freeing here and clearing ownership before super.delete keeps EDObj from releasing the same
   * native object again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        evleroJNI.delete_PDFConv(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public PDFConv() {
    this(evleroJNI.new_PDFConv(), true);
  }

  public byte[] FormCAD(byte[] pData, int nLen) {
    return evleroJNI.PDFConv_FormCAD(swigCPtr, this, pData, nLen);
  }

  public byte[] FromOFD(byte[] pData, int nLen) {
    return evleroJNI.PDFConv_FromOFD(swigCPtr, this, pData, nLen);
  }

  public int GetProgress() {
    return evleroJNI.PDFConv_GetProgress(swigCPtr, this);
  }

  public void Close() {
    evleroJNI.PDFConv_Close(swigCPtr, this);
  }

  public void set_impl(SWIGTYPE_p_void value) {
    evleroJNI.PDFConv__impl_set(swigCPtr, this, SWIGTYPE_p_void.getCPtr(value));
  }

  /**
   * Wraps the address without ownership, so dropping the returned object never frees it; 0 becomes
   * null.
   */
  public SWIGTYPE_p_void get_impl() {
    long cPtr = evleroJNI.PDFConv__impl_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }

  /**
   * Writes the native field directly, with no Java-side range check.
   */
  public void set_process(int value) {
    evleroJNI.PDFConv__process_set(swigCPtr, this, value);
  }

  public int get_process() {
    return evleroJNI.PDFConv__process_get(swigCPtr, this);
  }

}
