/*
 * Keeps one printer port and paper layout in static fields and builds fixed-width receipt lines
 * for them. setPaper58mm or setPaper80mm must run first, because every method uses the stored port
 * and the formatters read the widths those setters store. Padding is measured in bytes of the
 * printer's charset, and the print and send methods pass text or raw command bytes straight to the
 * port.
 */
package com.cyrano.modules.bleprinter;

import android.annotation.SuppressLint;

import printer.sdk.bluetooth.port.PrinterPort;

import java.nio.charset.Charset;

public class BlePrinterUtil {
    /**
     * Null until a setPaper method runs; every caller shares it, so the last setPaper call decides
     * which port all later calls write to.
     */
    private static PrinterPort printer;

    // ESC/POS 指令
    public static final byte[] INIT = {0x1B, 0x40};
    public static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0x00};
    public static final byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01};
    public static final byte[] ALIGN_RIGHT = {0x1B, 0x61, 0x02};
    public static final byte[] BOLD_ON = {0x1B, 0x45, 0x01};
    public static final byte[] BOLD_OFF = {0x1B, 0x45, 0x00};
    public static final byte[] DOUBLE_WIDTH_HEIGHT = {0x1D, 0x21, 0x11};
    public static final byte[] DOUBLE_HEIGHT = {0x1D, 0x21, 0x10};
    public static final byte[] DOUBLE_WIDTH = {0x1D, 0x21, 0x01};
    public static final byte[] NORMAL_SIZE = {0x1D, 0x21, 0x00};
    public static final byte[] DEFAULT_LINE_SPACING = {0x1B, 0x32};

    private static int lineWidth = 32; // 一行显示的字符数
    private static int leftColumnWidth = 20;  // 左列宽度
    private static int rightColumnWidth = 12;  // 右列宽度
    private static int maxItemLength = 8;      // 左列文本最大长度

    @SuppressLint("NewApi")
    private static int byteLength(String str) {
        // Encodes with the port's charset, so a character that takes two bytes there counts as two
        // columns of padding.
        return str.getBytes(Charset.forName(printer.getCharsetName())).length;
    }


    public static void printText(String text) {
        printer.printText(text);
    }

    /**
     * 格式化三列内容（左列左对齐，中列居中，右列右对齐）
     */
    @SuppressLint("NewApi")
    public static String formatThreeColumns(String leftText, String middleText, String rightText) {
        // Half the middle width goes on each side of the column boundary, the odd byte on the right;
        // e.g. at 58 mm with "Tea" and "x2", 20 - 3 - 1 = 16 spaces. A negative count adds none.
        StringBuilder line = new StringBuilder();

        // 截断过长的左列文本
        if (leftText.length() > maxItemLength) {
            // Truncation counts chars, not bytes, and ".." makes the text two chars longer, e.g.
            // 10 chars at 58 mm; in a multi-byte charset it can still overrun the column.
            leftText = leftText.substring(0, maxItemLength) + "..";
        }
      
        // 按字节计算长度（中文可能占多个字节）
        int leftBytes = byteLength(leftText);
        int middleBytes = byteLength(middleText);
        int rightBytes = byteLength(rightText);

        // 左对齐：左列
        line.append(leftText);
      
        // 填充左列的剩余空间
        for (int i = 0; i < leftColumnWidth - leftBytes - middleBytes/2; i++) {
            line.append(" ");
        }

        // 居中对齐：中列
        line.append(middleText);
      
        // 填充中列的剩余空间
        for (int i = 0; i < rightColumnWidth - (middleBytes + 1)/2 - rightBytes; i++) {
            line.append(" ");
        }

        // 右对齐：右列
        line.append(rightText);

        return line.toString();
    }
    
  @SuppressLint("NewApi")
  public static String formatTwoColumns(String name, String price) {
      StringBuilder line = new StringBuilder();
      int priceLength = byteLength(price);
      int nameLength = byteLength(name);

      // 第一列 左对齐
      line.append(name);
      // Pads so the price ends at lineWidth, e.g. at 58 mm with "Coffee" and "12.00", 32 - 6 - 5 =
      // 21 spaces; if the two texts are wider, no spaces are added.
      for (int i = 0; i < lineWidth - nameLength - priceLength; i++) {
              line.append(" ");
      }
      // 第二列 右对齐
      line.append(price);

      return line.toString();
  }

    public static void sendBytes(byte[] bytes) {
        printer.sendBytes(bytes);
    }

    public static void printLine(String text){
        printer.printLine(text);

    }
  

    /**
     * The left and right column widths sum to lineWidth, 20 + 12 = 32 here and 30 + 18 = 48 in
     * setPaper80mm.
     */
    public static void setPaper58mm(PrinterPort port) {
        printer = port;
        lineWidth = 32;
        leftColumnWidth = 20;
        rightColumnWidth = 12;
        maxItemLength = 8;
    }
  
    public static void setPaper80mm(PrinterPort port) {
        printer = port;
        lineWidth = 48;
        leftColumnWidth = 30;
        rightColumnWidth = 18;
        maxItemLength = 12;
    }
}
