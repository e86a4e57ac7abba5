/*
 * Checks how this app's own manifest declares the purchase service, and warns through a Handler
 * when the declaration is not as required. run reads the APK at the application's sourceDir and
 * pulls out AndroidManifest.xml. decodeBinaryXml turns the compiled binary XML into text, DOM
 * parses that text, and parseServiceConfig gets the intent-filter priority and the exported value
 * of the PurchaseService element. If the priority is not 300 or exported does not come out as
 * "true", run posts a what=8 message carrying a warning text. The Context and Handler from the
 * two-argument constructor are needed only by run.
 */
package mm.purchasesdk.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mm.purchasesdk.core.utils.LogUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Service配置检测 本类由SDK内部实现，获取IAPServiceService的Priority和exported等配置
 *
 */
public class ServiceConfigChecker extends Thread {
    /**
     * Chunk type words as returned by readLeInt. decodeBinaryXml handles START_ELEMENT and
     * END_ELEMENT as tags and stops at any other word, END_NAMESPACE included.
     */
    public static int END_NAMESPACE = 1048833;
    public static int START_ELEMENT = 1048834;
    public static int END_ELEMENT = 1048835;

    public static String EMPTY = "";

    // service的优先级
    private final int REQUIRED_PRIORITY = 300;
    private Boolean enabled = false;
    //IAPSERVICE的包名+类名
    private final String serviceClassName = "mm.purchasesdk.iapservice.PurchaseService";
    private final String nameAttr = "name";
    private final String serviceTag = "service";
    private final String intentFilterTag = "intent-filter";
    private final String priorityAttr = "priority";
    private final String exportedAttr = "exported";
    /**
     * The decoded exported text that parseServiceConfig maps to "true". Typed attribute values
     * come out of decodeBinaryXml as their integer data. Any other text gives "false", including
     * the empty string DOM returns for a missing attribute.
     */
    private final String noValue = "-1";
    private Context mContext;
    private Handler mHandler;

    /**
     * Leaves mContext and mHandler null. run needs both; the decoding and parsing methods use
     * neither.
     */
    public ServiceConfigChecker() {
    }

    public ServiceConfigChecker(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }


    /**
     * Returns {priority, exported}. Attribute names have no namespace prefix because the decoder
     * writes bare string-pool names. Slot 0 stays null unless a child's first action is the BIND
     * action. Slot 1 stays null when no service element has the PurchaseService name. A later
     * matching service or child overwrites earlier results.
     */
    private String[] parseServiceConfig(Document document) {
        String[] config = new String[2];
        NodeList serviceNodes = document.getElementsByTagName(serviceTag);

        int nodeCount = serviceNodes.getLength();

        for (int i = 0; i < nodeCount; i++) {
            Node node = serviceNodes.item(i);

            if (node instanceof Element) {
                Element serviceElement = (Element) node;
                String tagName = serviceElement.getTagName();
                String nameString = serviceElement.getAttribute(nameAttr);

                if (nameString.equals(serviceClassName)) {
                    NodeList listenerNodes = serviceElement.getChildNodes();

                    int listenerCount = listenerNodes.getLength();

                    for (int j = 0; j < listenerCount; j++) {
                        Node listenerNode = listenerNodes.item(j);

                        if (listenerNode instanceof Element) {
                            Element listenerElement = (Element) listenerNode;
                            String priority = listenerElement.getAttribute(priorityAttr);
                            // getElementsByTagName searches all descendants. The break after the
                            // first Element means only the first action in document order is
                            // compared.
                            NodeList actionNodes = listenerElement.getElementsByTagName("action");
                            int actionCount = actionNodes.getLength();

                            for (int k = 0; k < actionCount; k++) {
                                Node actionNode = actionNodes.item(k);
                                if (actionNode instanceof Element) {
                                    Element action = (Element) actionNode;
                                    if (action.getAttribute("name").equals("com.aspire.purchaseservice.BIND")) {
                                        config[0] = priority;
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    config[1] = noValue.equals(serviceElement.getAttribute(exportedAttr)) ? "true" : "false";
                }
            }
        }

        return config;
    }

    /**
     * Assembles four bytes in little-endian order. The masks drop the sign extension of Java's
     * signed bytes. Example: bytes 02 01 10 00 give 0x00100102 = 1048834, which is START_ELEMENT.
     */
    public int readLeInt(byte[] chArray, int offSet) {
        return (((chArray[(offSet + 3)] << 24) & 0xFF000000) |
                (((chArray[(offSet + 2)] << 16) & 0xFF0000) & 0xFFFFFFFF) |
                (((chArray[(offSet + 1)] << 8) & 0xFF00) & 0xFFFF) |
                ((chArray[offSet] & 0xFF) & 0xFF));
    }

    /**
     * Rebuilds text XML from the compiled manifest. Names and string values are looked up through
     * getStringAt, and no namespace prefixes or XML declaration are written. The result is empty
     * when the first chunk walked is not a tag.
     */
    public String decodeBinaryXml(byte[] chArray) {
        StringBuilder returnStr = new StringBuilder();
        String name;

        // string data follows the 36-byte header and the string offset table
        int nStringOffset = 36 + 4 * this.readLeInt(chArray, 16);
        int nOffSet;
        int nStartOffSet = nOffSet = this.readLeInt(chArray, 12);
        int tagDepth = 0;

        // seek the first tag start; fall back to the start offset if there is none
        for (; ; nOffSet += 4) {
            if (nOffSet >= chArray.length - 4) {
                nOffSet = nStartOffSet;
                break;
            }
            if (this.readLeInt(chArray, nOffSet) == START_ELEMENT) { /* tag start */
                break;
            }
        }

        while (nOffSet < chArray.length) {
            int chunkType = this.readLeInt(chArray, nOffSet);
            this.readLeInt(chArray, nOffSet + 8);
            this.readLeInt(chArray, nOffSet + 16);
            int nameIndex = this.readLeInt(chArray, nOffSet + 20);

            if (chunkType == START_ELEMENT) { /* tag start */
                this.readLeInt(chArray, nOffSet + 24);
                int attrCount = this.readLeInt(chArray, nOffSet + 28);
                // A start-tag chunk has a 36-byte header. Each attribute after it is 20 bytes: the
                // name index at +4, the string value index at +8 (-1 for typed values) and the
                // typed data at +16.
                nOffSet += 36;
                name = this.getStringAt(chArray, 36, nStringOffset, nameIndex);

                StringBuffer sb = new StringBuffer();

                for (int an = 0; an < attrCount; ++an) {
                    this.readLeInt(chArray, nOffSet);
                    int aNameIndex = this.readLeInt(chArray, nOffSet + 4);
                    int aValueIndex = this.readLeInt(chArray, nOffSet + 8);
                    this.readLeInt(chArray, nOffSet + 12);
                    int aData = this.readLeInt(chArray, nOffSet + 16);
                    nOffSet += 20;

                    String aNameString = this.getStringAt(chArray, 36, nStringOffset, aNameIndex);
                    String aValueString;
                    if (aValueIndex != -1) {
                        aValueString = this.getStringAt(chArray, 36, nStringOffset, aValueIndex);
                    } else {
                        // Example: a priority of 300 is compiled as a typed integer, so
                        // aValueIndex is -1 and the output holds priority="300".
                        aValueString = "" + Integer.toString(aData);
                    }

                    sb.append(" " + aNameString + "=" + "\"" + aValueString + "\"");
                }

                returnStr.append("<" + name + sb + ">");
                onTag(tagDepth, "<" + name + sb + ">");
                // Depth rises after a start tag and falls before an end tag, so each tag and its
                // closing tag reach onTag with the same depth.
                ++tagDepth;

            } else if (chunkType == END_ELEMENT) { /* tag end */

                --tagDepth;
                // An end-tag chunk is 24 bytes, and its name index sits at the same +20 as in a
                // start tag.
                nOffSet += 24;
                name = this.getStringAt(chArray, 36, nStringOffset, nameIndex);
                returnStr.append("</" + name + ">");
                onTag(tagDepth, "</" + name + ">");

            } else {
                // END_NAMESPACE or any other chunk ends the walk
                break;
            }

        }

        return returnStr.toString();
    }

    /**
     * Reads a 2-byte little-endian character count, then keeps the low byte of each 2-byte unit.
     * Example: a count of 4 takes the bytes at offSet+2, +4, +6 and +8, then builds a String from
     * them with the platform charset.
     */
    public String readUtf16String(byte[] chArray, int offSet) {
        int length = (chArray[offSet] & 0xFF) | ((chArray[offSet + 1] << 8) & 0xFF00);
        byte[] bArray = new byte[length];

        for (int i = 0; i < bArray.length; ++i) {
            bArray[i] = chArray[(offSet + 2 + i * 2)];
        }

        return new String(bArray);
    }

    /**
     * nSrcOffset is the start of the 4-byte offset table, and nSrcSize is where the string data
     * begins. Example: index 2 reads the word at 36+8 and adds the data start to it. A negative
     * index yields null.
     */
    public String getStringAt(byte[] chArray, int nSrcOffset, int nSrcSize, int stringIndex) {
        String ret = null;

        if (stringIndex < 0) {
            ret = null;
        } else {
            int finalOffset = this.readLeInt(chArray, nSrcOffset + stringIndex * 4);

            ret = this.readUtf16String(chArray, finalOffset + nSrcSize);
        }

        return ret;
    }

    /**
     * Hook called once per decoded start or end tag, with its depth and text. It does nothing
     * here, so subclasses can override it to trace the tree.
     */
    public void onTag(int depth, String name) {

    }

    /**
     * Reads the installed APK of the given context's own application.
     */
    public String[] getServiceConfig(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        String[] config = this.getServiceConfigFromApk(info.sourceDir);
        return config;
    }


    public String[] getServiceConfigFromApk(String sourceDir) {
        String[] config = null;
        JarFile jarFile;

        try {
            jarFile = new JarFile(sourceDir);
            ZipEntry je = jarFile.getEntry("AndroidManifest.xml");
            InputStream is = jarFile.getInputStream(je);

            // The buffer is sized from available() and filled with a single read.
            byte[] chArray = new byte[is.available()];

            is.read(chArray);

            String xml = this.decodeBinaryXml(chArray);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new ByteArrayInputStream(xml.getBytes()));
            config = this.parseServiceConfig(document);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return config;
    }

    @Override
    public void run() {
        super.run();

        String[] config = getServiceConfig(mContext);

        // Both values are compared as strings. Example: a priority of 250 fails the "300" check,
        // and an exported value of "false" adds the second sentence. Nothing is sent when both
        // checks pass.
        if (!config[0].equals("" + REQUIRED_PRIORITY) || !config[1].equals("true")) {
            StringBuffer sb = new StringBuffer("尊敬的用户");

            if (!config[0].equals("" + REQUIRED_PRIORITY)) {
                sb.append("，您的service中优先级填写错误，请修改为" + REQUIRED_PRIORITY);
            }

            if (!config[1].equals("true")) {
                sb.append("，您的service中exported填写错误，请修改为true");
            }

            sb.append("。");

            Message msg = mHandler.obtainMessage();
            // The receiving Handler gets what=8 with the warning text in obj. The values are
            // logged before the message is sent.
            msg.what = 8;
            msg.obj = sb.toString();
            LogUtil.d("Service Priority", "service priority is" + config[0] + ", service exported is" + config[1]);
            msg.sendToTarget();
        }
    }
}
