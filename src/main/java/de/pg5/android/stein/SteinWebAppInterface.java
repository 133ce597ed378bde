/*
 * Methods page JavaScript calls on the SteinAndroid object: closing the app, a UDP link to a
 * server, and billing calls forwarded to MainActivity. setupUdp must run before sendUdp; it opens
 * the channel, stores the client id and server address, prepares the encrypting cipher and starts
 * a SteinUdpReader on the same channel and key so replies reach the page's receiveUdp. The billing
 * methods only forward, and their results come back through JavaScript callbacks from
 * MainActivity.
 */
package de.pg5.android.stein;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/** Provide a few native methods for use in web app **/
public class SteinWebAppInterface {

  MainActivity mainActivity;
  /**
   * Null means no usable link: sendUdp then returns false, and a failed setupUdp resets it to
   * null.
   */
  DatagramChannel ds = null;

  SteinUdpReader udpReader;
  WebView webView;
  Cipher cipher;

  SocketAddress inetSocketAddress = null;
  /**
   * Prepended unencrypted to every datagram sendUdp sends.
   */
  byte[] clientId = null;

  SteinWebAppInterface(MainActivity ma, WebView webView) {
    mainActivity = ma;
    this.webView = webView;
  }

  @JavascriptInterface
  public void closeApp() {
    mainActivity.finishAffinity();
    // finishAffinity closes this task's activities; System.exit then ends the whole process,
    // reader thread included.
    System.exit(0);
  }

  @JavascriptInterface
  public void setupUdp(byte[] clientId, String ipAddress, int port, byte[] key) {
    try {
      // Closing the previous channel also stops the previous reader, whose loop checks isOpen.
      if(ds != null) {
        ds.close();
      }
      // The channel is never connected, so each send names the server address and receive accepts
      // datagrams from any sender.
      this.ds = DatagramChannel.open();
      this.clientId = clientId;
      inetSocketAddress = new InetSocketAddress(ipAddress, port);

      cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
      SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
      cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
      udpReader = new SteinUdpReader(mainActivity, webView, ds, key);
      udpReader.start();
    } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
      // sendUdp returns false until a later setupUdp succeeds.
      ds = null;
    }
  }

  @JavascriptInterface
  public boolean sendUdp(String message) {
    if(ds != null) {
      try {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(clientId);
        // Example: a 5-byte message pads to one 16-byte block, so with an 8-byte client id the
        // datagram is 24 bytes. getBytes uses the default charset.
        byte[] encrypted = cipher.doFinal(message.getBytes());
        outputStream.write(encrypted);
        ByteBuffer b = ByteBuffer.wrap(outputStream.toByteArray());
        ds.send(b, inetSocketAddress);
        return true;
      } catch (IOException | BadPaddingException | IllegalBlockSizeException e) {
        return false;
      }
    }
    return false;
  }

  @JavascriptInterface
  public void startPurchaseFlow(String sku) {
    mainActivity.startPurchaseFlow(sku);
  }

  @JavascriptInterface
  public boolean getBillingAvailable() {
    return mainActivity.getBillingAvailable();
  }

  @JavascriptInterface
  public void consumePurchase(String purchaseToken) {
    mainActivity.consumePurchase(purchaseToken);
  }

  @JavascriptInterface
  public void querySkus(String skus) {
    // Example: "a,b" asks for a and b; spaces are kept, so "a, b" asks for " b".
    String[] skusArray = skus.split(",");
    mainActivity.querySkus(Arrays.asList(skusArray));
  }

  @JavascriptInterface
  public int getVersion() {
    // The integer build number, as opposed to the name string used for asset version checks.
    return BuildConfig.VERSION_CODE;
  }

  @JavascriptInterface
  public String getVersionName() {
    return BuildConfig.VERSION_NAME;
  }

}
