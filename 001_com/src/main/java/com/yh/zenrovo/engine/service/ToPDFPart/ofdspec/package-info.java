/**
 * JAXB model of the OFD XML parts (OFD.xml, Document.xml, Content.xml, Res, Annotations, Signatures).
 * Elements are in the OFD namespace with the prefix "ofd"; attributes carry no namespace.
 * Children and attributes the model does not name are kept in the "any" and "otherAttributes"
 * fields, so a part that is read, changed and written again loses nothing.
 * PublicRes, DocumentRes and Res share the root element "Res": read them with
 * {@code unmarshal(source, type)} so the requested class comes back.
 */
@XmlSchema(namespace = OfdNamespaces.NAMESPACE_URI, elementFormDefault = XmlNsForm.QUALIFIED,
        xmlns = @XmlNs(prefix = OfdNamespaces.PREFIX, namespaceURI = OfdNamespaces.NAMESPACE_URI))
@XmlAccessorType(XmlAccessType.FIELD)
package com.yh.zenrovo.engine.service.ToPDFPart.ofdspec;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

import org.norrilia.common.OfdNamespaces;
