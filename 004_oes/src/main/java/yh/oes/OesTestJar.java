/*
 * Supplies a signing plugin's provider metadata, seal size, algorithm names and timestamp, and
 * produces seal and signature bytes from the classpath resource Seal.esl. getSeal and sign use the
 * same read loop, so both return identical bytes when the resource loads, or the same six-byte
 * fallback when it does not. verify prints each reference and returns true.
 */
package yh.oes;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;

public class OesTestJar {
    public JSONObject getProviderInfo() {
        JSONObject ret = new JSONObject();
        ret.put("company", "yh");
        ret.put("providerName", "oesplugin");
        ret.put("version", "4.0.14.4119");
        return ret;
    }
    
    public byte[] getSeal() {
        byte[] ret = null;
        // A missing resource leaves in null, so the first read throws and the catch supplies the
        // fallback bytes.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("Seal.esl")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n = 0;
            // Only n bytes of each chunk are written, so a short final read adds no stale buffer
            // bytes.
            while (-1 != (n = in.read(b))) {
                out.write(b, 0, n);
            }
            ret = out.toByteArray();
        } catch (Exception e) {
            ret = new byte[]{0x01,0x02,0x03,0x04,0x05,0x06};
        }
        
        return ret;
    }
    
    public String getDigestMethod() {
        return "sm3";
    }
    
    /**
     * 获取签章图片大小
     * 返回长度为2的数组
     */
    public float[] getSealSize() {
        return new float[]{40, 40};
    }
    
    public byte[] digest(InputStream data, String digestMethod) {
        // Returns the bytes of MD5Util's string result in the platform default charset;
        // digestMethod is not consulted.
        return MD5Util.md5HashCode(data).getBytes();
    }
    
    /**
     * 获取签名算法标识值
     */
    public String getSignMethod() {
        return "sm2";
    }
    
    /**
     * 计算签名
     */
    public byte[] sign(String docProperty, 
            byte[] data, 
            String method, 
            Date dateTime) {
        byte[] ret = null;
        //用印章文件模拟签名
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("Seal.esl")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n = 0;
            while (-1 != (n = in.read(b))) {
                out.write(b, 0, n);
            }
            ret = out.toByteArray();
        } catch (Exception e) {
            ret = new byte[]{0x01,0x02,0x03,0x04,0x05,0x06};
        }
        
        return ret;
    }
    
    public boolean verify(String type, 
            byte[] dat,
            byte[] esl,
            String checkMethod,
            Map<String, Map<String, byte[]>> references) {
        // A null type throws NullPointerException here, before any reference is printed.
        if(type.equals("sign")) {
        }
        if(type.equals("seal")) {
        }
        // 仅打印各引用项，不实际校验摘要，始终返回true
        for(Map.Entry<String, Map<String, byte[]>> ref: references.entrySet()) {
            System.out.println(ref.getKey()+":"+ref.getValue());
        }
        return true;
    }

    /**
     * 返回一个时间格式字符串yyyyMMddHHmmss+'Z'
     */
    public String getSignDateTime() {
        // Constant, so every call yields the same timestamp whatever the current time.
        return "20200814092143Z";
    }
}
