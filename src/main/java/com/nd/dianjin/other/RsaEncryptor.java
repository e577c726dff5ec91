/*
 * Encrypts a byte array with an RSA public key. The key's modulus comes from app settings, or else
 * from a stored preference, or else from a built-in string. The exponent, the number radix and
 * both algorithm names are built from JniUtils results. Any failure is printed and yields a null
 * result instead of an exception.
 */
package com.nd.dianjin.other;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.jni.JniUtils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * <span>Title: Rsa加密器</span>
 * </p>
 */
public class RsaEncryptor {

	public static byte[] encrypt(byte[] pContent) {
		byte[] encryptContent = null;
		try {
			PublicKey publicKey = getPublicKey();
			String algName = "";
			byte[] algBytes = JniUtils.d();
			
			algName = new String(algBytes);
			Cipher cipher = Cipher.getInstance(algName);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// RSA encrypts a single block here, so input longer than the key allows makes doFinal
			// throw, and the method then returns null.
			encryptContent = cipher.doFinal(pContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptContent;
	}

	private static PublicKey getPublicKey() {

		byte[] exponent = JniUtils.a();
		BigInteger ex = new BigInteger(new String(exponent), JniUtils.b());

		// The modulus is resolved only once and kept in the settings singleton. The stored
		// preference is tried first, then the built-in string; with no context, the built-in
		// string is used directly.
		if (TextUtils.isEmpty(AppSettings.getInstance().publicKey)) {
			if(DianJinPlatform.sContext == null){
				AppSettings.getInstance().publicKey = "B60D4628BF8F98B4E85FA949DEDC393DD155F9115B59D4910E37116F4AB426F51E686701BD8B1509453A8485C40962AF05E5EECF11854675210432CA1ABBC305"; 
			}else{
				SharedPreferences pub_key = DianJinPlatform.sContext.getSharedPreferences("publickey", 0);
				AppSettings.getInstance().publicKey = pub_key.getString("key", "B60D4628BF8F98B4E85FA949DEDC393DD155F9115B59D4910E37116F4AB426F51E686701BD8B1509453A8485C40962AF05E5EECF11854675210432CA1ABBC305");
			}
		}

		// The modulus and exponent strings are both parsed with the same radix.
		BigInteger mod = new BigInteger(AppSettings.getInstance().publicKey, JniUtils.b());
		RSAPublicKeySpec pub = new RSAPublicKeySpec(mod, ex);

		PublicKey key = null;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(new String(JniUtils.c()));
			key = keyFactory.generatePublic(pub);
		} catch (Exception e) {
			// If key creation fails, null is returned; cipher.init in encrypt then throws, encrypt
			// catches it, and encrypt returns null.
			e.printStackTrace();
		}
		
		return key;
	}
}
