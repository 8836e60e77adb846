/*
 * Declares the native entry points that every wrapper class calls, with addresses passed as raw
 * long values. Calls throw UnsatisfiedLinkError until a library exporting these symbols is loaded
 * into the JVM.
 */
package com.evlero;

public class evleroJNI {
	public final static native long new_Module();
	public final static native void delete_Module(long jarg1);
	/**
	 * Instance methods pass both the raw address and the wrapper itself. The wrapper argument
	 * keeps it reachable for the whole call, so its finalizer cannot free the native object while
	 * native code is still using it.
	 */
	public final static native int Module_Unlock(long jarg1, Module jarg1_, String jarg2, String jarg3);
	
	public final static native long EDObj_Handle(long jarg1, EDObj jarg1_);
	/**
	 * Copies from the object at jarg1; EDObj's copy constructor passes 0 here when given null.
	 */
	public final static native long new_EDObj(long jarg1, EDObj jarg1_);
	public final static native boolean EDObj_ValidHandle(long jarg1, EDObj jarg1_);
	public final static native void delete_EDObj(long jarg1);
	/**
	 * _0 carries the extra int index and _1 omits it, matching the two EDObj.Enable overloads.
	 */
	public final static native void EDObj_Enable__SWIG_0(long jarg1, EDObj jarg1_, long jarg2, int jarg3);
	public final static native void EDObj_Enable__SWIG_1(long jarg1, EDObj jarg1_, long jarg2);

	public final static native long new_OFDConv();
	public final static native void delete_OFDConv(long jarg1);
	/**
	 * The length is an independent int argument, forwarded exactly as the caller supplied it
	 * alongside the Java array.
	 */
	public final static native int OFDConv_Open(long jarg1, OFDConv jarg1_, byte[] jarg2, int jarg3);
	public final static native int OFDConv_CountPage(long jarg1, OFDConv jarg1_);
	public final static native int OFDConv_CalcImageWidth(long jarg1, OFDConv jarg1_, int jarg2, int jarg3);
	public final static native int OFDConv_CalcImageHeight(long jarg1, OFDConv jarg1_, int jarg2, int jarg3);
	public final static native byte[] OFDConv_ToImage(long jarg1, OFDConv jarg1_, int jarg2, int jarg3);
	public final static native void OFDConv_Close(long jarg1, OFDConv jarg1_);
	public final static native int OFDConv_GetProgress(long jarg1, OFDConv jarg1_);
	public final static native byte[] OFDConv_FromPDF(long jarg1, OFDConv jarg1_, byte[] jarg2, int jarg3);
	public final static native byte[] OFDConv_FromCEB(long jarg1, OFDConv jarg1_, byte[] jarg2, int jarg3);
	public final static native byte[] OFDConv_FromSEP(long jarg1, OFDConv jarg1_, byte[] jarg2, int jarg3);
	public final static native byte[] OFDConv_FromImage(long jarg1, OFDConv jarg1_, byte[] jarg2, int jarg3);
	public final static native byte[] OFDConv_FromText(long jarg1, OFDConv jarg1_, byte[] jarg2, int jarg3);
	public final static native byte[] OFDConv_ToText(long jarg1, OFDConv jarg1_, byte[] jarg2, int jarg3);
	public final static native byte[] OFDConv_FromOther(long jarg1, OFDConv jarg1_, byte[] jarg2, int jarg3, String jarg4);
	/**
	 * Field accessors: the _impl pair reads and writes a pointer field as a raw long, the _process
	 * pair an int field.
	 */
	public final static native void OFDConv__impl_set(long jarg1, OFDConv jarg1_, long jarg2);
	public final static native long OFDConv__impl_get(long jarg1, OFDConv jarg1_);
	public final static native void OFDConv__process_set(long jarg1, OFDConv jarg1_, int jarg2);
	public final static native int OFDConv__process_get(long jarg1, OFDConv jarg1_);

	public final static native long new_PDFConv();
	public final static native void delete_PDFConv(long jarg1);
	public final static native byte[] PDFConv_FormCAD(long jarg1, PDFConv jarg1_, byte[] jarg2, int jarg3);
	public final static native byte[] PDFConv_FromOFD(long jarg1, PDFConv jarg1_, byte[] jarg2, int jarg3);
	public final static native int PDFConv_GetProgress(long jarg1, PDFConv jarg1_);
	public final static native void PDFConv_Close(long jarg1, PDFConv jarg1_);
	public final static native void PDFConv__impl_set(long jarg1, PDFConv jarg1_, long jarg2);
	public final static native long PDFConv__impl_get(long jarg1, PDFConv jarg1_);
	public final static native void PDFConv__process_set(long jarg1, PDFConv jarg1_, int jarg2);
	public final static native int PDFConv__process_get(long jarg1, PDFConv jarg1_);
	
	/**
	 * Converts a derived-class address to its EDObj base address. The subclass constructors store
	 * this result in EDObj, so the two addresses must not be mixed up.
	 */
	public final static native long OFDConv_SWIGUpcast(long jarg1);
	public final static native long PDFConv_SWIGUpcast(long jarg1);

}
