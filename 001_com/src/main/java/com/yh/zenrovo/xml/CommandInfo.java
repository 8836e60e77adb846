/*
 * Maps a Command XML element through JAXB, reading its Type and Param attributes into two string
 * fields.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Command")
public class CommandInfo implements Serializable {

    /**
     * Lombok still generates getType and setType for this capitalized field, and toString uses
     * getType. JAXB reads the field directly.
     */
    @XmlAttribute(name = "Type")
    private String Type;

    @XmlAttribute(name = "Param")
    private String param;

    @Override
    public String toString() {
        return "Command(Type=" + getType() + ", Param=" + getParam() + ")";
    }

}
