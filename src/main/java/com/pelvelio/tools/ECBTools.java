/*
 * Encrypts and decrypts strings with Triple DES in ECB mode and PKCS5 padding, carrying the
 * ciphertext as MIME Base64 text. The constructor turns the static DESkey bytes into the
 * class-wide deskey, so DESkey must be set before construction. Each new instance replaces the key
 * used by every instance. main loads a key through CryptoTools2 and decrypts a sample.
 */
package com.pelvelio.tools;

import com.pelvelio.db.CryptoTools2;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ECBTools {
    /**
     * DESedeKeySpec reads the first 24 bytes and throws InvalidKeyException if there are fewer.
     */
    public static byte[] DESkey = "123456789012345612345678".getBytes();    //设置密钥
    private static final byte[] DESIV = "12345678".getBytes();      //设置向量
    static AlgorithmParameterSpec iv = null;
    private static SecretKey deskey = null;
 
    public ECBTools() throws Exception{
        DESedeKeySpec keySpec = new DESedeKeySpec(DESkey);        //设置密钥参数
        iv = new IvParameterSpec(DESIV);            //设置向量
        iv = null;
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESEDE");// 获得密钥工厂
        System.out.println(keyFactory.getAlgorithm());
        deskey = keyFactory.generateSecret(keySpec);    //得到密钥对象
    }
 
    public String encode(String data) throws Exception{
        Cipher cipher = Cipher.getInstance("DESEDE/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, deskey,iv);    //设置工作模式为加密模式，给出密钥和向量
        // Padding rounds the plaintext up to the next multiple of 8 bytes, so 5 UTF-8 bytes become
        // 8 cipher bytes, which encode to 12 Base64 characters.
        byte[] pasByte = cipher.doFinal(data.getBytes("utf-8"));
        // The MIME encoder breaks output into lines of at most 76 characters, so long results
        // contain line separators.
        return Base64.getMimeEncoder().encodeToString(pasByte);
    }
 
    public String decode(String data) throws Exception{
        Cipher cipher = Cipher.getInstance("DESEDE/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, deskey,iv);
        // The MIME decoder ignores line separators and other characters outside the Base64
        // alphabet, so wrapped output from encode decodes directly.
        byte[] pasByte = cipher.doFinal(Base64.getMimeDecoder().decode(data));
        return new String(pasByte, "UTF-8");
    }
 
 
 
    public static void main(String[] args) throws Exception{
    	 String str2 = "QIJqWABgjIfeaYygJiGy474eBt2FHwsUVI2XsR7ROEw=";
    	 CryptoTools2 tools2 = new CryptoTools2();
    	 str2 = tools2.decode(str2);
        // Assigned before the constructor below because the constructor reads DESkey when it
        // builds deskey.
        DESkey  = str2.getBytes();
        System.out.println("key:"+str2.equals("123456789012345612345678"));
     ECBTools des3 = new ECBTools();//实例对象
    	 
    	String str1="hwO4kWbOc84yJwnTrXzCinUFtE97maSKXgebkYKPn63UGetMKRLxGj/2OwsIoplSbmSJCLUDAUav4ei3GCfAFWxTdu7D9fCTN+655QC7FxfxdA31MyRAB+GFhKYecqZR";
      System.out.println("解密:" + des3.decode(str1));    //解密
    }
}
