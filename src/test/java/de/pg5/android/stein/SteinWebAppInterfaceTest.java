/*
 * Tests the SteinAndroid interface's version getters and its encrypted UDP link against a local
 * datagram server. setupUdp must come before sendUdp; sent packets carry the client id followed by
 * AES data, and received packets are decrypted and handed to the page as a receiveUdp script on
 * the main looper.
 */
package de.pg5.android.stein;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.webkit.WebView;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SteinWebAppInterfaceTest {

  /**
   * Sixteen bytes, so the ciphers on both sides use AES-128.
   */
  private static final byte[] KEY = "0123456789abcdef".getBytes();
  private static final byte[] CLIENT_ID = {7, 0, 4, 2};

  private WebView webView;
  private SteinWebAppInterface page;

  @Before
  public void setUp() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    webView = activity.findViewById(R.id.webView);
    page = (SteinWebAppInterface) Shadows.shadowOf(webView).getJavascriptInterface("SteinAndroid");
  }

  @Test
  public void versionIsBuildConfigs() {
    assertEquals(BuildConfig.VERSION_CODE, page.getVersion());
    assertEquals(BuildConfig.VERSION_NAME, page.getVersionName());
  }

  /**
   * Mirrors the link's format: AES in ECB mode with PKCS5 padding under KEY.
   */
  private static byte[] aes(int mode, byte[] data) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(mode, new SecretKeySpec(KEY, "AES"));
    return cipher.doFinal(data);
  }

  @Test
  public void udpLinkSendsAndReceivesEncrypted() throws Exception {
    try (DatagramChannel server = DatagramChannel.open().bind(new InetSocketAddress("127.0.0.1", 0))) {
      // Binding to port 0 lets the system pick a free port, read back from the server's address.
      page.setupUdp(CLIENT_ID, "127.0.0.1", ((InetSocketAddress) server.getLocalAddress()).getPort(), KEY);
      assertTrue(page.sendUdp("move 3 4"));

      DatagramPacket packet = new DatagramPacket(new byte[512], 512);
      server.socket().setSoTimeout(5000);
      server.socket().receive(packet);
      byte[] got = Arrays.copyOf(packet.getData(), packet.getLength());
      // The client id goes first in clear; the rest decrypts to the message.
      assertArrayEquals(CLIENT_ID, Arrays.copyOf(got, CLIENT_ID.length));
      assertEquals("move 3 4", new String(aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(got, CLIENT_ID.length, got.length))));

      // a packet that does not decrypt is dropped, the next one still arrives
      SocketAddress client = packet.getSocketAddress();
      // Three bytes are not a whole 16-byte AES block, so decrypting them fails.
      server.send(ByteBuffer.wrap(new byte[] {1, 2, 3}), client);
      server.send(ByteBuffer.wrap(aes(Cipher.ENCRYPT_MODE, "it's \"on\"\n".getBytes())), client);
      ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
      // Reception runs on another thread, so this polls up to 50 times 100 ms apart, about 5 s,
      // running main-looper work until a script appears.
      for (int i = 0; i < 50 && Shadows.shadowOf(webView).getLastEvaluatedJavascript() == null; i++) {
        Thread.sleep(100);
        looper.idle();
      }
      // The quotes and newline come out escaped inside a double-quoted JavaScript string.
      assertEquals("receiveUdp(\"it's \\\"on\\\"\\n\")", Shadows.shadowOf(webView).getLastEvaluatedJavascript());
    }
  }

  @Test
  public void sendUdpBeforeSetupFails() {
    assertFalse(page.sendUdp("move 3 4"));
  }
}
