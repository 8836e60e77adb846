/*
 * Forwards document conversions to a native converter: each From/To method hands over a byte array
 * with its length and returns the bytes native code produces. Open receives a document buffer, and
 * CountPage, CalcImageWidth, CalcImageHeight and ToImage take page and DPI arguments. Every call
 * passes this class's own address, not the one stored in EDObj.
 */
package com.evlero;

public class OFDConv extends EDObj {
  /**
   * Shadows EDObj's private address with the derived-type address; the two may differ because the
   * parent receives the upcast value.
   */
  private transient long swigCPtr;

  protected OFDConv(long cPtr, boolean cMemoryOwn) {
    // The parent stores the address converted to its EDObj view, so inherited methods such as
    // Handle and ValidHandle act on the base part.
    super(evleroJNI.OFDConv_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OFDConv obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Releases through delete_OFDConv first; super.delete then finds ownership already false and
   * only zeroes its own address, so the native object is freed once, not twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        evleroJNI.delete_OFDConv(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public OFDConv() {
    this(evleroJNI.new_OFDConv(), true);
  }

  public int Open(byte[] pData, int nLen) {
    return evleroJNI.OFDConv_Open(swigCPtr, this, pData, nLen);
  }

  public int CountPage() {
    return evleroJNI.OFDConv_CountPage(swigCPtr, this);
  }

  public int CalcImageWidth(int nPage, int dpi) {
    return evleroJNI.OFDConv_CalcImageWidth(swigCPtr, this, nPage, dpi);
  }

  public int CalcImageHeight(int nPage, int dpi) {
    return evleroJNI.OFDConv_CalcImageHeight(swigCPtr, this, nPage, dpi);
  }

  public byte[] ToImage(int nPage, int dpi) {
    return evleroJNI.OFDConv_ToImage(swigCPtr, this, nPage, dpi);
  }

  public void Close() {
    evleroJNI.OFDConv_Close(swigCPtr, this);
  }

  public int GetProgress() {
    return evleroJNI.OFDConv_GetProgress(swigCPtr, this);
  }

  public byte[] FromPDF(byte[] pData, int nLen) {
    return evleroJNI.OFDConv_FromPDF(swigCPtr, this, pData, nLen);
  }

  public byte[] FromCEB(byte[] pData, int nLen) {
    return evleroJNI.OFDConv_FromCEB(swigCPtr, this, pData, nLen);
  }

  public byte[] FromSEP(byte[] pData, int nLen) {
    return evleroJNI.OFDConv_FromSEP(swigCPtr, this, pData, nLen);
  }

  public byte[] FromImage(byte[] pData, int nLen) {
    return evleroJNI.OFDConv_FromImage(swigCPtr, this, pData, nLen);
  }

  public byte[] FromText(byte[] pData, int nLen) {
    return evleroJNI.OFDConv_FromText(swigCPtr, this, pData, nLen);
  }

  public byte[] ToText(byte[] pData, int nLen) {
    return evleroJNI.OFDConv_ToText(swigCPtr, this, pData, nLen);
  }

  /**
   * The type string is forwarded as is; which values it accepts is decided natively.
   */
  public byte[] FromOther(byte[] pData, int nLen, String type) {
    return evleroJNI.OFDConv_FromOther(swigCPtr, this, pData, nLen, type);
  }

  public void set_impl(SWIGTYPE_p_void value) {
    evleroJNI.OFDConv__impl_set(swigCPtr, this, SWIGTYPE_p_void.getCPtr(value));
  }

  public SWIGTYPE_p_void get_impl() {
    long cPtr = evleroJNI.OFDConv__impl_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }

  public void set_process(int value) {
    evleroJNI.OFDConv__process_set(swigCPtr, this, value);
  }

  public int get_process() {
    return evleroJNI.OFDConv__process_get(swigCPtr, this);
  }

}
