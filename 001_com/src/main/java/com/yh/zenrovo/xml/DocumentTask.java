package com.yh.zenrovo.xml;

import com.yh.zenrovo.common.model.BuildOptions;
import com.yh.zenrovo.engine.service.OfdSettings;
import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import lombok.Data;

/**
 * Task 标签转换模型：一次处理请求
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Task")
public class DocumentTask implements Serializable {
    @XmlElement(name = "Token")
    private String token;
    @XmlElement(name = "DocName")
    private String docName;
    @XmlElement(name = "MethodName")
    private String methodName;
    @XmlElement(name = "TargetType")
    private String targetType;
    @XmlElement(name = "Attachs")
    private AttachList attachments;
    @XmlElement(name = "BuildOptions")
    private BuildOptions buildOptions;
    @XmlElement(name = "DocumentRequest")
    private DocumentRequest documentRequest;
    /** toPdf: 设置（元数据文件），可为空 */
    @XmlElement(name = "Settings")
    private OfdSettings settings;
    @XmlElement(name = "SignRequest")
    private SignRequest signRequest;
}
