package zalvotia.net.cn.ianemometer.utils;

import zalvotia.net.cn.ianemometerlibrary.utils.L;

import android.content.Context;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Writes .xls files with jxl: one sheet, a title row, then one row per object.
 */
public class JXLUtil {
    private static final String TAG = "JXLUtil";

    private JXLUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Creates the file anew, replacing an old one, with the titles in row 0. widths holds one
     * column width (in characters) per title.
     */
    public static void initExcel(String path, String[] titles, int[] widths) {
        WritableWorkbook workbook = null;
        try {
            workbook = Workbook.createWorkbook(new File(path));
            WritableSheet sheet = workbook.createSheet("Sheet1", 0);
            for (int i = 0; i < titles.length; i++) {
                sheet.setColumnView(i, widths[i]);
                sheet.addCell(new Label(i, 0, titles[i]));
            }
            workbook.write();
        } catch (Exception e) {
            L.e(TAG, "initExcel failed: " + e);
        } finally {
            close(workbook);
        }
    }

    /**
     * Appends one row per object below the existing rows: the 1-based row ID, then the result of
     * "get" + field for each field. Returns path, or null on failure.
     */
    public static <T> String writeObjListToExcel(List<T> list, String path, String[] fields, Context context) {
        Workbook old = null;
        WritableWorkbook workbook = null;
        try {
            // jxl reads the whole file into memory, so the copy can be written over it.
            old = Workbook.getWorkbook(new File(path));
            workbook = Workbook.createWorkbook(new File(path), old);
            WritableSheet sheet = workbook.getSheet(0);
            int firstRow = sheet.getRows();
            for (int i = 0; i < list.size(); i++) {
                T obj = list.get(i);
                int row = firstRow + i;
                sheet.addCell(new Number(0, row, i + 1));
                for (int j = 0; j < fields.length; j++) {
                    Object value = obj.getClass().getMethod("get" + fields[j]).invoke(obj);
                    sheet.addCell(new Label(j + 1, row, String.valueOf(value)));
                }
            }
            workbook.write();
            // close() finishes the file, so its failure must reach the catch below.
            workbook.close();
            workbook = null;
            return path;
        } catch (Exception e) {
            L.e(TAG, "writeObjListToExcel failed: " + e);
            return null;
        } finally {
            close(workbook);
            if (old != null) old.close();
        }
    }

    private static void close(WritableWorkbook workbook) {
        if (workbook == null) return;
        try {
            workbook.close();
        } catch (Exception e) {
            L.e(TAG, "close failed: " + e);
        }
    }
}
