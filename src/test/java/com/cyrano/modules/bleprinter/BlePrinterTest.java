/*
 * Robolectric tests for the Bluetooth printer module and its column layout. Devices are paired
 * through Robolectric's Bluetooth shadows, and printed text is read back from PrinterPort.
 * Connection changes arrive as ble_connect events that carry a code. The layout tests call
 * BlePrinterUtil directly after choosing 58 mm or 80 mm paper, and their expected strings count
 * each Chinese character as two bytes.
 */
package com.cyrano.modules.bleprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;

import com.alibaba.fastjson.JSON;
import com.cyrano.Host;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import printer.sdk.bluetooth.port.PrinterPort;

@RunWith(RobolectricTestRunner.class)
public class BlePrinterTest {

    private static void pair(Host host, String address, boolean paired) {
        BluetoothDevice device = host.app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(address);
        shadowOf(device).setName("P58");
        shadowOf(device).setBondState(paired ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
    }

    private static List<Integer> eventCodes() {
        List<Integer> codes = new ArrayList<>();
        for (String event : ReactApplicationContext.takeJsEvents()) {
            // The "ble_connect " prefix is cut off before the JSON is parsed, so every event taken
            // here must have that name.
            codes.add(JSON.parseObject(event.substring("ble_connect ".length())).getInteger("code"));
        }
        return codes;
    }

    /** The printer module, connected to a paired printer whose paper is empty. */
    private static BlePrinterModule connectedPrinter(Host host) throws Exception {
        pair(host, "00:11:22:33:44:55", true);
        BlePrinterModule ble = host.module("BlePrinter");
        ble.connect("00:11:22:33:44:55");
        host.settle();
        // This read is discarded, so a later readBack in the test sees only the output of its own
        // print call.
        PrinterPort.readBack();
        return ble;
    }

    @Test
    public void printOrderPrintsTheReceiptOnTheConnectedPrinter() throws Exception {
        Host host = new Host(null);
        BlePrinterModule ble = connectedPrinter(host);
        ble.printOrder(Arguments.makeNativeMap(JSON.parseObject("{'spec':'58','title':'店','charset':'GBK','type':1,"
                + "'data':{'header':[{'name':'单号','value':'A1'}],'body':{'goodsField':{'Name':true,'Payables':true},"
                + "'goodsList':[{'Name':'苹果','Payables':9}]},'footer':[{'name':'合计','value':9}]}}")));
        host.settle();
        String paper = PrinterPort.readBack();
        assertTrue(paper, paper.contains("购物单\n"));
        // A header row fills 31 bytes before its newline: 4 for the name, 25 spaces and 2 for A1.
        // The footer row below gives 4 + 24 + 3.
        assertTrue(paper, paper.contains("单号" + " ".repeat(25) + "A1\n"));
        assertTrue(paper, paper.contains("商品名称\n小计\n"));
        // The goods price 9 is expected as 9.00, while the same footer value is expected as 9.0.
        assertTrue(paper, paper.contains("苹果\n9.00\n"));
        assertTrue(paper, paper.contains("合计" + " ".repeat(24) + "9.0\n"));
    }

    @Test
    public void printTestReceiptPrintsItsTitle() throws Exception {
        Host host = new Host(null);
        BlePrinterModule ble = connectedPrinter(host);
        ble.printTestReceipt(Arguments.makeNativeMap(JSON.parseObject("{'spec':'58','title':'打印测试','charset':'GBK'}")));
        host.settle();
        assertTrue(PrinterPort.readBack().contains("打印测试\n"));
    }

    @Test
    public void connectReportsConnectedFailedAndDisconnected() throws Exception {
        Host host = new Host(null);
        pair(host, "00:11:22:33:44:55", true);
        pair(host, "66:77:88:99:AA:BB", false);
        BlePrinterModule ble = host.module("BlePrinter");
        List<Object> connected = new ArrayList<>();
        ble.connect("00:11:22:33:44:55");
        host.settle();
        ble.isConnected(args -> connected.add(args[0]));
        ble.disconnect();
        host.settle();
        ble.connect("66:77:88:99:AA:BB");
        host.settle();
        // The codes follow the order of the calls: connecting the paired printer, disconnecting,
        // then connecting the unpaired one.
        assertEquals(List.of(101, 103, 102), eventCodes());
        assertEquals(List.of(true), connected);
    }

    @Test
    public void formatTwoColumnsFillsTheLineByPrinterBytes() {
        PrinterPort port = new PrinterPort(null, null, null);
        BlePrinterUtil.setPaper58mm(port);
        // On 58 mm paper the line is 8 + 19 + 5 = 32 bytes. The 32-byte name on the next line
        // leaves no room, so the price follows it with no space. On 80 mm paper below, the line is
        // 8 + 35 + 5 = 48 bytes.
        assertEquals("商品名称" + " ".repeat(19) + "12.50", BlePrinterUtil.formatTwoColumns("商品名称", "12.50"));
        assertEquals("超长的商品名称超长的商品名称超长12.50", BlePrinterUtil.formatTwoColumns("超长的商品名称超长的商品名称超长", "12.50"));
        BlePrinterUtil.setPaper80mm(port);
        assertEquals("商品名称" + " ".repeat(35) + "12.50", BlePrinterUtil.formatTwoColumns("商品名称", "12.50"));
    }

    @Test
    public void formatThreeColumnsCutsLongNamesAndPadsByPrinterBytes() {
        PrinterPort port = new PrinterPort(null, null, null);
        BlePrinterUtil.setPaper58mm(port);
        // On 58 mm paper the 24-byte name is cut to 16 bytes plus "..", filling a 19-byte name
        // column. Each line, newline included, is 32 bytes: 19 + 3 + 1 + 9 here, and 19 + 2 + 6 +
        // 5 for Tea.
        assertEquals("牛肉面啊啊啊牛肉.. 888 98886.00\n", BlePrinterUtil.formatThreeColumns("牛肉面啊啊啊牛肉面啊啊啊", "888", "98886.00\n"));
        assertEquals("Tea" + " ".repeat(16) + "x2" + " ".repeat(6) + "3.00\n", BlePrinterUtil.formatThreeColumns("Tea", "x2", "3.00\n"));
        BlePrinterUtil.setPaper80mm(port);
        // On 80 mm paper the same name fits uncut: 24 + 5 + 3 + 7 + 9 = 48 bytes.
        assertEquals("牛肉面啊啊啊牛肉面啊啊啊" + " ".repeat(5) + "888" + " ".repeat(7) + "98886.00\n",
                BlePrinterUtil.formatThreeColumns("牛肉面啊啊啊牛肉面啊啊啊", "888", "98886.00\n"));
    }
}
