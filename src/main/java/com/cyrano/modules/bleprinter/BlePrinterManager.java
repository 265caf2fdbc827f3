/*
 * Keeps one shared Bluetooth printer connection for the React Native side and prints receipts on
 * it through BlePrinterUtil. connect() saves the device's name and address, builds a PrinterPort
 * bound to this object's handler, and starts the connection. The port reports results as messages
 * to the handler, which reads the saved name and address back, emits a "ble_connect" event to
 * JavaScript, tells the result listeners and clears the busy flag. The print methods read their
 * arguments on the caller's thread, then send the whole command sequence from the application
 * executor.
 */
package com.cyrano.modules.bleprinter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyrano.MainApplication;
import com.example.kmpf.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import printer.sdk.bluetooth.port.PrinterPort;

import java.util.ArrayList;
import java.util.List;

public class BlePrinterManager {
    /**
     * Application context, set once by the first getInstance call; used for preferences and string
     * resources.
     */
    protected Context context;
    /**
     * The first React context passed to getInstance is kept; later calls with another context do
     * not replace it, so events always go to this one.
     */
    protected ReactApplicationContext reactContext;
    protected PrinterPort printer;
    /**
     * Every listener here is called once for each message the handler gets, whatever its code.
     */
    protected List<OnConnectResultListener> resultListeners = new ArrayList<>();
    /**
     * Set true by the handler on code 101 and false by disconnect(); it is not cleared when a new
     * device is connected.
     */
    private boolean connected = false;
    /**
     * True from tryConnect until the handler has finished with the next message from the port.
     */
    private volatile boolean busy = false;
    /**
     * Called only on a successful connection (code 101), before the event is sent.
     */
    private OnConnectedListener connectedListener;

    private BlePrinterManager() {
    }

    /**
     * The JVM creates INSTANCE when this holder class is first used inside getInstance, so
     * creation happens once without locking.
     */
    static class SingletonHolder {
        private static BlePrinterManager INSTANCE = new BlePrinterManager();
    }

    /**
     * Null fields are filled from the argument, so whichever caller comes first supplies the
     * context. The handler field is built with the instance, so it uses the looper of the thread
     * that makes the first call.
     */
    public static BlePrinterManager getInstance(ReactApplicationContext reactContext) {
        if (SingletonHolder.INSTANCE.context == null) {
            SingletonHolder.INSTANCE.context = reactContext.getApplicationContext();
        }
        if (SingletonHolder.INSTANCE.reactContext == null) {
            SingletonHolder.INSTANCE.reactContext = reactContext;
        }
        return SingletonHolder.INSTANCE;
    }

    /**
     * Rule width for 58 mm paper; the 80 mm rule below is longer.
     */
    private void printShortDivider() {
        BlePrinterUtil.printText("--------------------------------\n");
    }

    private void printLongDivider() {
        BlePrinterUtil.printText("------------------------------------------------\n");
    }


    /**
     * Does nothing when no printer is set, and busy then stays as it was. Only the handler clears
     * busy, once the port reports a result.
     */
    public void tryConnect() {
        if (this.printer != null) {
            busy = true;    //连接前置为繁忙，收到连接结果时解除忙线状态
            //尝试连接蓝牙
            printer.connect();
        }
    }

    //断开蓝牙
    public void disconnect() {
        // The work runs on the executor, so the saved details and the printer field are cleared
        // some time after this returns.
        MainApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Empty strings, not null, are stored; the handler's isEmpty check then shows the
                // no-connection text in place of the address.
                saveBluetoothInfo("", "");
                connected = false;
                if (printer != null){
                    printer.disconnect();
                    // Clearing the field makes tryConnect a no-op until connect() sets a new port.
                    printer = null;
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    //连接蓝牙
    public void connect(BluetoothDevice device) {
        // device must not be null. Its details are saved before the port exists, because the
        // handler has no device and reads the name and address back from preferences.
        MainApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                saveBluetoothInfo(device.getName(), device.getAddress());
                //实例化打印机对象
                setPrinter(new PrinterPort(context, device, handler));
                //尝试连接蓝牙打印机
                tryConnect();
            }
        });
    }

    //启动打印
    public void printOrder(ReadableMap printData) {
        // A null map prints nothing. Only spec, title, charset, type and data are read, all here
        // on the caller's thread.
        if (printData == null) return;
        // spec comes as a string such as "58". A non-numeric value throws here, before anything is
        // queued. Any number other than 58 selects 80 mm paper.
        int spec = Integer.parseInt(printData.getString("spec"));
        String title = printData.getString("title");
        String charset = printData.getString("charset");
        // 2 prints the delivery-note heading; any other value prints the shopping-list heading.
        int type = printData.getInt("type");
        // data may be null or lack any section; each section below checks for its own key.
        ReadableMap data = printData.getMap("data");
        MainApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The current printer is handed to the paper setup call before any text or command
                // is sent.
                if (spec == 58) {
                    BlePrinterUtil.setPaper58mm(printer);
                } else {
                    BlePrinterUtil.setPaper80mm(printer);
                }
                //设置字符集编码
                if (charset != null && !charset.isEmpty()) {
                    // The charset is sent as a line of its own, before the INIT command, and only
                    // when it is non-empty.
                    BlePrinterUtil.printLine(charset);
                }

                //============ 头 ==============
                //清理打印指令
                BlePrinterUtil.sendBytes(BlePrinterUtil.INIT);
                //居中打印
                BlePrinterUtil.sendBytes(BlePrinterUtil.ALIGN_CENTER);
                //恢复默认行距
                BlePrinterUtil.sendBytes(BlePrinterUtil.DEFAULT_LINE_SPACING);
                //商户抬头
                BlePrinterUtil.printText(title + "\n\n");
                //两倍宽度、两倍高度
                BlePrinterUtil.sendBytes(BlePrinterUtil.DOUBLE_WIDTH_HEIGHT);
                //类型
                BlePrinterUtil.printText((type == 2 ? "发货单" : "购物单") + "\n\n");
                // Back to normal size and left alignment, so header rows are neither doubled nor
                // centred.
                BlePrinterUtil.sendBytes(BlePrinterUtil.NORMAL_SIZE);

                BlePrinterUtil.sendBytes(BlePrinterUtil.ALIGN_LEFT);
                // 头
                if (data != null && data.hasKey("header")) {
                    ReadableArray headerArray = data.getArray("header");
                    if (headerArray !=null && headerArray.size() > 0) {
                        for (int i = 0; i < headerArray.size(); i++) {
                            ReadableMap header = headerArray.getMap(i);
                            // A numeric value is read as a double and joined to "\n", so 12 prints
                            // as "12.0" while "12" sent as a string prints as "12". The newline
                            // travels as part of the right column's text.
                            BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns(header.getString("name"), (header.getType("value") == ReadableType.Number ? header.getDouble("value") : header.getString("value")) + "\n"));
                        }
                    }
                }

                // ============ 身 ==============
                if (data != null && data.hasKey("body")) {
                    ReadableMap body = data.getMap("body");
                    if (body != null) {
                        // The goods block is printed only when both keys exist; goodsField must
                        // then be a map, but goodsList may be null (checked at the item loop).
                        if (body.hasKey("goodsField") && body.hasKey("goodsList")) {
                            ReadableMap goodsField = body.getMap("goodsField");
                            ReadableArray goodsList = body.getArray("goodsList");
                            if (spec == 58) {
                                printShortDivider();
                            } else {
                                printLongDivider();
                            }
                            //加粗打印
                            BlePrinterUtil.sendBytes(BlePrinterUtil.BOLD_ON);

                            //商品名称 : 商品规格
                            boolean Name = false;
                            // A flag that is missing counts as false, so its column is left out of
                            // both the headings and the item rows.
                            if (goodsField.hasKey("Name")) {
                                Name = goodsField.getBoolean("Name");
                            }
                            boolean SpecValue = false;
                            if (goodsField.hasKey("SpecValue")) {
                                SpecValue = goodsField.getBoolean("SpecValue");
                            }
                            // Two columns when both flags are set, a single line when one is set,
                            // and no row when neither is.
                            if (Name && SpecValue) {
                                BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns("商品名称", "商品规格\n"));
                            } else if (Name) {
                                BlePrinterUtil.printText("商品名称\n");
                            } else if (SpecValue) {
                                BlePrinterUtil.printText("商品规格\n");
                            }

                            //商品编号 : 条码 : 包装规格
                            boolean GoodsCode = false;
                            if (goodsField.hasKey("GoodsCode")) {
                                GoodsCode = goodsField.getBoolean("GoodsCode");
                            }
                            boolean BarCode = false;
                            if (goodsField.hasKey("BarCode")) {
                                BarCode = goodsField.getBoolean("BarCode");
                            }
                            boolean PackageSpec = false;
                            if (goodsField.hasKey("PackageSpec")) {
                                PackageSpec = goodsField.getBoolean("PackageSpec");
                            }
                            // All three set gives three columns; any two give two columns in the
                            // order code, barcode, package spec; one gives a single line; none
                            // gives no row.
                            if (GoodsCode && BarCode && PackageSpec) {
                                BlePrinterUtil.printText(BlePrinterUtil.formatThreeColumns("商品编号", "条码", "包装规格\n"));
                            } else if (GoodsCode && BarCode && !PackageSpec) {
                                BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns("商品编号", "条码\n"));
                            } else if (GoodsCode && !BarCode && PackageSpec) {
                                BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns("商品编号", "包装规格\n"));
                            } else if (!GoodsCode && BarCode && PackageSpec) {
                                BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns("条码", "包装规格\n"));
                            } else if (GoodsCode) {
                                BlePrinterUtil.printText("商品编号\n");
                            } else if (BarCode) {
                                BlePrinterUtil.printText("条码\n");
                            } else if (PackageSpec) {
                                BlePrinterUtil.printText("包装规格\n");
                            }

                            //单价 : 数量/单位 : 小计
                            boolean AuxPrice = false;
                            if (goodsField.hasKey("AuxPrice")) {
                                AuxPrice = goodsField.getBoolean("AuxPrice");
                            }
                            boolean AuxQty = false;
                            if (goodsField.hasKey("AuxQty")) {
                                AuxQty = goodsField.getBoolean("AuxQty");
                            }
                            boolean AuxUnit = false;
                            if (goodsField.hasKey("AuxUnit")) {
                                AuxUnit = goodsField.getBoolean("AuxUnit");
                            }
                            boolean Payables = false;
                            if (goodsField.hasKey("Payables")) {
                                Payables = goodsField.getBoolean("Payables");
                            }
                            // Quantity and unit share the middle column, so either flag alone is
                            // enough to show it.
                            String countText = "";
                            if (AuxQty && AuxUnit) {
                                countText = "数量/单位";
                            } else if (AuxQty) {
                                countText = "数量";
                            } else if (AuxUnit) {
                                countText = "单位";
                            }
                            // Same scheme as above for price, count and subtotal, with "either
                            // AuxQty or AuxUnit" standing for the middle column.
                            if (AuxPrice && (AuxQty || AuxUnit) && Payables) {
                                BlePrinterUtil.printText(BlePrinterUtil.formatThreeColumns("单价", countText, "小计\n"));
                            } else if (AuxPrice && (AuxQty || AuxUnit) && !Payables) {
                                BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns("单价", (countText) + "\n"));
                            } else if (AuxPrice && !AuxQty && !AuxUnit && Payables) {
                                BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns("单价", "小计\n"));
                            } else if (!AuxPrice && (AuxQty || AuxUnit) && Payables) {
                                BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns((countText), "小计\n"));
                            } else if (AuxPrice) {
                                BlePrinterUtil.printText("单价\n");
                            } else if (AuxQty || AuxUnit) {
                                BlePrinterUtil.printText((countText) + "\n");
                            } else if (Payables) {
                                BlePrinterUtil.printText("小计\n");
                            }

                            if (spec == 58) {
                                printShortDivider();
                            } else {
                                printLongDivider();
                            }

                            BlePrinterUtil.sendBytes(BlePrinterUtil.BOLD_OFF);
                            // Each item prints the same rows, chosen by the same flags as the
                            // headings, so values line up under their titles.
                            if (goodsList != null && goodsList.size() > 0) {
                                for (int i = 0; i < goodsList.size(); i++) {
                                    ReadableMap goods = goodsList.getMap(i);
                                    // A text key missing on an item prints as an empty string
                                    // rather than failing.
                                    String Name_Text = goods.hasKey("Name") ? goods.getString("Name") : "";
                                    String SpecValue_Text = goods.hasKey("SpecValue") ? goods.getString("SpecValue") : "";
                                    String GoodsCode_Text = goods.hasKey("GoodsCode") ? goods.getString("GoodsCode") : "";
                                    String BarCode_Text = goods.hasKey("BarCode") ? goods.getString("BarCode") : "";
                                    String PackageSpec_Text = goods.hasKey("PackageSpec") ? goods.getString("PackageSpec") : "";
                                    String AuxUnit_Text = goods.hasKey("AuxUnit") ? goods.getString("AuxUnit") : "";

                                    // Missing numeric keys become 0, which prints as "0.00"; the
                                    // point counts stay 0 and add no suffix.
                                    double AuxPrice_Value = goods.hasKey("AuxPrice") ? goods.getDouble("AuxPrice") : 0.00D;
                                    Integer AuxSalesIntegral_Value = goods.hasKey("AuxSalesIntegral") ? goods.getInt("AuxSalesIntegral") : 0;
                                    double AuxQty_Value = goods.hasKey("AuxQty") ? goods.getDouble("AuxQty") : 0.00D;

                                    double Payables_Value = goods.hasKey("Payables") ? goods.getDouble("Payables") : 0.00D;
                                    Integer PayableIntegral_Value = goods.hasKey("PayableIntegral") ? goods.getInt("PayableIntegral") : 0;

                                    //商品名称 : 商品规格
                                    if (Name && SpecValue) {
                                        BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns(Name_Text, SpecValue_Text + "\n"));
                                    } else if (Name) {
                                        BlePrinterUtil.printText(Name_Text + "\n");
                                    } else if (SpecValue) {
                                        BlePrinterUtil.printText(SpecValue_Text + "\n");
                                    }

                                    //商品编号 : 条码 : 包装规格
                                    if (GoodsCode && BarCode && PackageSpec) {
                                        BlePrinterUtil.printText(BlePrinterUtil.formatThreeColumns(GoodsCode_Text, BarCode_Text, PackageSpec_Text + "\n"));
                                    } else if (GoodsCode && BarCode && !PackageSpec) {
                                        BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns(GoodsCode_Text, BarCode_Text + "\n"));
                                    } else if (GoodsCode && !BarCode && PackageSpec) {
                                        BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns(GoodsCode_Text, PackageSpec_Text + "\n"));
                                    } else if (!GoodsCode && BarCode && PackageSpec) {
                                        BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns(BarCode_Text, PackageSpec_Text + "\n"));
                                    } else if (GoodsCode) {
                                        BlePrinterUtil.printText(GoodsCode_Text + "\n");
                                    } else if (BarCode) {
                                        BlePrinterUtil.printText(BarCode_Text + "\n");
                                    } else if (PackageSpec) {
                                        BlePrinterUtil.printText(PackageSpec_Text + "\n");
                                    }

                                    //单价 : 数量/单位 : 小计
                                    String AuxPrice_Value_Text = String.format("%.2f", AuxPrice_Value) + (AuxSalesIntegral_Value > 0 ? ("+" + AuxSalesIntegral_Value + "积分") : "");
                                    String AuxQty_Value_Text = "";
                                    if (AuxQty && AuxUnit) {
                                        // Quantity and unit are joined with no space: 2 and "box"
                                        // give "2.00box".
                                        AuxQty_Value_Text = String.format("%.2f", AuxQty_Value) + AuxUnit_Text;
                                    } else if (AuxQty) {
                                        AuxQty_Value_Text = String.format("%.2f", AuxQty_Value);
                                    } else if (AuxUnit) {
                                        AuxQty_Value_Text = AuxUnit_Text;
                                    }
                                    // Built the same way as the price text: 12 with 0 points gives
                                    // "12.00".
                                    String Payables_Value_Text = String.format("%.2f", Payables_Value) + (PayableIntegral_Value > 0 ? ("+" + PayableIntegral_Value + "积分") : "");
                                    if (AuxPrice && (AuxQty || AuxUnit) && Payables) {
                                        BlePrinterUtil.printText(BlePrinterUtil.formatThreeColumns(AuxPrice_Value_Text, AuxQty_Value_Text, Payables_Value_Text + "\n"));
                                    } else if (AuxPrice && (AuxQty || AuxUnit) && !Payables) {
                                        BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns(AuxPrice_Value_Text, (AuxQty_Value_Text) + "\n"));
                                    } else if (AuxPrice && !AuxQty && !AuxUnit && Payables) {
                                        BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns(AuxPrice_Value_Text, Payables_Value_Text + "\n"));
                                    } else if (!AuxPrice && (AuxQty || AuxUnit) && Payables) {
                                        BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns((AuxQty_Value_Text), Payables_Value_Text + "\n"));
                                    } else if (AuxPrice) {
                                        BlePrinterUtil.printText(AuxPrice_Value_Text + "\n");
                                    } else if (AuxQty || AuxUnit) {
                                        BlePrinterUtil.printText((AuxQty_Value_Text) + "\n");
                                    } else if (Payables) {
                                        BlePrinterUtil.printText(Payables_Value_Text + "\n");
                                    }
                                }
                            }
                        }
                    }
                }

                // 尾
                if (data != null && data.hasKey("footer")) {
                    // The rule is printed whenever the footer key exists, even if its array is
                    // empty or null.
                    if (spec == 58) {
                        printShortDivider();
                    } else {
                        printLongDivider();
                    }
                    ReadableArray footerArray = data.getArray("footer");
                    if (footerArray !=null && footerArray.size() > 0) {
                        for (int i = 0; i < footerArray.size(); i++) {
                            ReadableMap header = footerArray.getMap(i);
                            // Footer rows handle numbers and strings like the header rows: numbers
                            // print through a double.
                            BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns(header.getString("name"), (header.getType("value") == ReadableType.Number ? header.getDouble("value") : header.getString("value")) + "\n"));
                        }
                    }
                }
                // Blank lines feed the last printed lines out of the printer.
                BlePrinterUtil.printText("\n\n\n\n");
            }
        });
    }

    //打印测试小票
    public void printTestReceipt(ReadableMap printData) {
        // Only spec, title and charset come from the map; every other line of this receipt is
        // fixed sample text.
        if (printData == null) return;
        int spec = Integer.parseInt(printData.getString("spec"));
        String title = printData.getString("title");
        String charset = printData.getString("charset");
        MainApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Same paper, charset and heading sequence as printOrder, so the test shows what a
                // real order's top will look like.
                if (spec == 58) {
                    BlePrinterUtil.setPaper58mm(printer);
                } else {
                    BlePrinterUtil.setPaper80mm(printer);
                }
                //设置字符集编码
                if (charset != null && !charset.isEmpty()) {
                    BlePrinterUtil.printLine(charset);
                }

                //============ 头 ==============
                //清理打印指令
                BlePrinterUtil.sendBytes(BlePrinterUtil.INIT);
                //居中打印
                BlePrinterUtil.sendBytes(BlePrinterUtil.ALIGN_CENTER);
                //恢复默认行距
                BlePrinterUtil.sendBytes(BlePrinterUtil.DEFAULT_LINE_SPACING);
                //商户抬头
                BlePrinterUtil.printText(title + "\n\n");
                //两倍宽度、两倍高度
                BlePrinterUtil.sendBytes(BlePrinterUtil.DOUBLE_WIDTH_HEIGHT);
                //桌号
                BlePrinterUtil.printText("桌号：1号桌\n\n");
                // Back to normal size and left alignment before the detail rows.
                BlePrinterUtil.sendBytes(BlePrinterUtil.NORMAL_SIZE);
                BlePrinterUtil.sendBytes(BlePrinterUtil.ALIGN_LEFT);
                BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns("订单编号", "201507161515\n"));
                BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns("点菜时间", "2022-02-14 10:46\n"));
                BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns("上菜时间", "2022-02-14 11:46\n"));
                BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns("人数：2人", "收银员：张三\n"));

                //============ 身 ==============
                if (spec == 58) {
                    printShortDivider();
                } else {
                    printLongDivider();
                }
                //加粗打印
                BlePrinterUtil.sendBytes(BlePrinterUtil.BOLD_ON);
                //商品名称、数量、金额
                BlePrinterUtil.printText(BlePrinterUtil.formatThreeColumns("项目", "数量", "金额\n"));

                if (spec == 58) {
                    printShortDivider();
                } else {
                    printLongDivider();
                }
                BlePrinterUtil.sendBytes(BlePrinterUtil.BOLD_OFF);
                BlePrinterUtil.printText(BlePrinterUtil.formatThreeColumns("面", "1", "0.00\n"));
                BlePrinterUtil.printText(BlePrinterUtil.formatThreeColumns("米饭", "1", "6.00\n"));
                BlePrinterUtil.printText(BlePrinterUtil.formatThreeColumns("铁板烧", "1", "26.00\n"));
                BlePrinterUtil.printText(BlePrinterUtil.formatThreeColumns("一个测试", "1", "226.00\n"));
                BlePrinterUtil.printText(BlePrinterUtil.formatThreeColumns("牛肉面啊啊", "1", "2226.00\n"));
                // A name and figures far longer than the rows above test how formatThreeColumns
                // lays out text that is too wide.
                BlePrinterUtil.printText(BlePrinterUtil.formatThreeColumns("牛肉面啊啊啊牛肉面啊啊啊", "888", "98886.00\n"));

                if (spec == 58) {
                    printShortDivider();
                } else {
                    printLongDivider();
                }
                //合计、抹零
                BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns("合计", "53.50\n"));
                BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns("抹零", "3.50\n"));
                if (spec == 58) {
                    printShortDivider();
                } else {
                    printLongDivider();
                }
                //应收
                BlePrinterUtil.printText(BlePrinterUtil.formatTwoColumns("应收", "50.00\n"));
                if (spec == 58) {
                    printShortDivider();
                } else {
                    printLongDivider();
                }

                BlePrinterUtil.sendBytes(BlePrinterUtil.ALIGN_LEFT);
                //备注
                BlePrinterUtil.printText("备注：不要辣、不要香菜");
                BlePrinterUtil.printText("\n\n\n\n");
            }
        });
    }

    //保存蓝牙配置
    public void saveBluetoothInfo(String blueName, String blueAddress) {
        // Both values are committed one after the other, so a reader between the two calls can see
        // a new name with the old address.
        PrinterPrefs.saveBlueName(this.context, blueName);
        PrinterPrefs.saveBlueAddress(this.context, blueAddress);
    }

    //设置打印机
    public void setPrinter(PrinterPort printer) {
        // tryConnect and both print methods use whatever port is set here.
        this.printer = printer;
    }

    //连接成功回调接口
    public interface OnConnectedListener {
        void onConnected();
    }

    //连接结果回调接口
    public interface OnConnectResultListener {
        void onConnectResult(String blueName, String blueAddress);
    }

    /**
     * Receives the connection results from the PrinterPort built in connect(): 101 success, 102
     * failure, 103 disconnected.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The name is not replaced when missing, so a null name is joined into the message as
            // "null".
            String blueName = PrinterPrefs.getBlueName(context);
            String blueAddress = PrinterPrefs.getBlueAddress(context);
            // A null or empty address is replaced by the localized no-connection text, and that
            // text is what listeners and the event's "data" receive.
            if (blueAddress == null || blueAddress.isEmpty()) {
                blueAddress = context.getString(R.string.no_connect_blue_tooth);
            }

            WritableMap result = Arguments.createMap();
            result.putInt("code", msg.what);
            // Any other code still sends an event, carrying only "code", calls the listeners and
            // clears busy.
            switch (msg.what) {
                case 103:
                    result.putString("message", blueName + context.getString(R.string.bluetooth_disconnect));
                    // The message already holds the saved name, because disconnect() clears the
                    // preferences later on the executor.
                    disconnect();
                    break;
                case 102:
                    result.putString("message", blueName + context.getString(R.string.connection_fail));
                    disconnect();
                    break;
                case 101:
                    // Set before the listener runs, so isConnected() is already true inside
                    // onConnected.
                    connected = true;
                    if (connectedListener != null) {
                        connectedListener.onConnected();
                    }
                    result.putString("data", blueAddress);
                    result.putString("message", blueName + context.getString(R.string.connection_success));
                    break;
            }
            // Sent for every message, success or not, before the Java listeners run.
            BlePrinterModule.sendEvent(reactContext, "ble_connect", result);
            for (OnConnectResultListener listener : resultListeners) {
                listener.onConnectResult(blueName, blueAddress);
            }
            // Cleared last, after the event and all the listeners have run.
            busy = false;
        }
    };
}
