/*
 * Background thread that receives encrypted UDP datagrams on the channel opened by
 * SteinWebAppInterface.setupUdp, decrypts each with the shared AES key and hands the text to the
 * page's receiveUdp function. The loop runs until the channel closes, which setupUdp does when it
 * replaces it; a datagram that fails to decrypt is logged and skipped.
 */
package de.pg5.android.stein;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class SteinUdpReader extends Thread {

  /**
   * Kept separate from the sender's encrypting cipher because Cipher objects are not thread-safe.
   */
  Cipher cipher;
  private Activity activity;
  DatagramChannel datagramChannel;
  WebView webView;

  public SteinUdpReader(Activity activity, WebView webView, DatagramChannel datagramChannel, byte[] key) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
    this.activity = activity;
    this.webView = webView;
    this.datagramChannel = datagramChannel;
    cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
    SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
  }

  @Override
  public void run() {
    // receive silently drops whatever part of a datagram exceeds the 512 bytes left in this
    // buffer.
    ByteBuffer buf = ByteBuffer.allocateDirect(512);
    while(datagramChannel.isOpen()) {
      try {
        // Blocks until a datagram arrives; closing the channel from another thread makes this
        // throw, and the loop then ends on isOpen.
        datagramChannel.receive(buf);
        // After receive, position equals the datagram length; rewind moves back to zero so get
        // copies exactly those bytes.
        byte [] bytes = new byte[buf.position()];
        buf.rewind();
        buf.get(bytes);
        byte[] decrypted = cipher.doFinal(bytes);
        String message = new String(decrypted, StandardCharsets.UTF_8);
        if(message.length() > 0) {
          // JSONObject.quote turns the text into a JavaScript string literal, e.g. a"b is passed
          // as receiveUdp("a\"b").
          activity.runOnUiThread(() -> webView.evaluateJavascript(String.format("receiveUdp(%s)", JSONObject.quote(message)), null));
        }
        buf.clear();
      } catch (IOException | BadPaddingException | IllegalBlockSizeException e) {
        e.printStackTrace();
        // Clearing resets position so the next datagram is written from index zero.
        buf.clear();
      }
    }
  }
}
