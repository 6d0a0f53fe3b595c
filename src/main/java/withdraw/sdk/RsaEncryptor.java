/*
 * Encrypts a string with an RSA public key embedded as Base64 X.509 data and returns the
 * ciphertext as single-line Base64. Each call decodes the key and builds a new PublicKey and
 * Cipher, so calls share no state.
 */
package withdraw.sdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {
    public static String encrypt(String data) throws Exception {
        String publicKeyPEM = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEA243TNq4wFuNanISA0RsJZBmbM4njhDI+7LqkJFTQh2PB1TuTXFOgmQ551vvDzGLkoIh5Y9REImrlSuuWMOjVzkEkZXn4oaj0vKOz3XKn8sDLvAsXT6mhDxx6kkNxKAC53PD7ySnyL5BJS0vFluRu28lgTjq+6+EbpGZ0nqqLb0f4ifVmHKqF949WU+BObAzohbo9Exmfhmda9pBgeRo9a/2LUZ0HebK81NC9l9SIEZLQEwx5yGgy674RFe9pNj2L7YfVagXkMwTy3/QsTD7bD+qGMXq11Z1joA5lXSU3stKrrNCE7qrRyEy6dsCJjjk3JWdyBB8OX+D/f5CMW0E+/uPBVkjFXf7Dlw6LYZU62SNZID9T8Mu91yD3AZW0+5HrrKibetpm3bR8X4Vb+M1//Y/TsguKdI33z0d1efC1HflCEuHFVgvpC3+NK89t9NJ6WnWrNTon+zp9rpWJA6dgg+RyKzgqVkfWcgFSe/72RQHJLIrfo+3b4emkA4NMZY5zQbsOXBCoyAW3DKyspTIIVwXqUE0JWiXVqtsUKZzjjS/gMJ9q4ZuZhXTp3VwJLtOmcv11og5kHysZePpYdTAF9ujrkJSLRIeiiZXhscymZTK8Uu2H3Ysx/zJELSbkLgjdTK8XIe9bq8BJOCMAIMwj8E0HuIHwqLjX3di5eoKHTFsCAwEAAQ==";
        // 移除所有换行符和空格
        publicKeyPEM = publicKeyPEM.replaceAll("\\s+", "");

        // Base64解码
        byte[] keyBytes = Base64.decode(publicKeyPEM, Base64.DEFAULT);

        // 生成公钥对象
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        // KeyFactory needs the decoded bytes to be an X.509 SubjectPublicKeyInfo RSA key;
        // otherwise generatePublic throws and the exception reaches the caller.
        KeyFactory kf = KeyFactory.getInstance("RSA");
        PublicKey publicKey = kf.generatePublic(keySpec);

        // 执行加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // With PKCS#1 v1.5 padding, one block holds at most the key's byte length minus 11 bytes,
        // so longer UTF-8 input makes doFinal throw. NO_WRAP keeps the output free of line breaks.
        byte[] encryptedBytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
    }
}
