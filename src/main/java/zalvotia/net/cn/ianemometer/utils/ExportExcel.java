/*
 * Writes lists of anemometer readings to a spreadsheet or a space-separated text file, and writes
 * a chart bitmap to a PNG. Each of the three save methods first resolves the folder through
 * Config.getSDPath, creates it with makeDir, and names the file iAnemometer_<time> with its
 * extension. The spreadsheet is handed to JXLUtil. Each save method returns the written path, and
 * the text and PNG writers return null on failure.
 */
package zalvotia.net.cn.ianemometer.utils;

import zalvotia.net.cn.ianemometerlibrary.entity.AnemometerData;
import zalvotia.net.cn.ianemometerlibrary.utils.L;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * 保存excel
 */

public class ExportExcel {
    /**
     * 每一列的宽度
     */
    public static final int[] COL_WIDTH_ARR = new int[]{40, 40, 40, 60};
    /**
     * Column headers shared by the spreadsheet and the text export; the wind and temperature
     * headers get a unit suffix at save time.
     */
    private static final String ID_TITLE = "ID";
    private static final String WIND_TITLE = "Wind Value";
    private static final String TEMP_TITLE = "Temp Value";
    private static final String TIME_TITLE = "Time";
    /**
     * 每个添加进monitorData类的属性字段
     */
    public static final String[] FIELD_ARR = new String[]{"Time", "WindValue","TempValue"};
    /**
     * FIELD_ARR holds three names, while the header row has four columns. The ID header is also
     * written, but the code that fills the sheet is not shown here.
     */
    private static final String TAG = "ExportExcel";

    /**
     * Creates each missing ancestor first, walking up by recursion, then the folder itself. mkdir
     * returns false for an existing folder, so the logged value can be false even when nothing is
     * wrong.
     */
    private static void makeDir(File dir) {
        if (!dir.getParentFile().exists()) {
            makeDir(dir.getParentFile());
        }
        L.i("mkdir:" + dir.mkdir());
    }


    /**
     * 保存数据
     *
     * @param monitorDataList
     * @param context
     */
    public static String saveExcel(List<AnemometerData> monitorDataList, Context context, String time, String[] windUnitArr, String[] tempUnitArr) {
        // The unit labels for both headers come from the first record, so the list must hold at
        // least one record. Its unit codes must also be valid indexes into windUnitArr and
        // tempUnitArr.
        String dirPath = Config.getSDPath(context);
        // The name depends only on time, so a second save with the same time replaces the
        // earlier file.
        String filePath = dirPath + "iAnemometer_" + time + ".xls";
        makeDir(new File(dirPath));

        JXLUtil.initExcel(filePath,
                new String[]{ID_TITLE,TIME_TITLE, WIND_TITLE + "(" + windUnitArr[monitorDataList.get(0).getWindUnit()] + ")", TEMP_TITLE + "(" + tempUnitArr[monitorDataList.get(0).getTempUnit()] + ")"}, COL_WIDTH_ARR);
        return JXLUtil.writeObjListToExcel(monitorDataList, filePath, FIELD_ARR, context);
    }

    /**
     * 保存数据
     *
     * @param datas
     * @param context
     */
    public static String saveText(List<AnemometerData> datas, Context context, String time, String[] windUnitArr, String[] tempUnitArr) {
        String dirPath = Config.getSDPath(context);
        makeDir(new File(dirPath));
        String filePath = dirPath + "iAnemometer_" + time + ".txt";
        RandomAccessFile raf = null;
        try {
            // RandomAccessFile does not truncate an existing file, so the old file is deleted
            // first. Otherwise a shorter export would leave stale bytes from the earlier file at
            // its end.
            deleteFile(filePath);
            // Mode "rwd" makes each write of file content reach the storage device synchronously.
            raf = new RandomAccessFile(new File(filePath), "rwd");
            for (int i = 0; i < datas.size(); i++) {
                // The header row is written only with the first record, so an empty list produces
                // an empty file.
                if (i == 0) {
                    raf.write(ID_TITLE.getBytes());
                    raf.write("      ".getBytes());
                    raf.write(TIME_TITLE.getBytes());
                    raf.write("      ".getBytes());
                    raf.write((WIND_TITLE + "(" + windUnitArr[datas.get(i).getWindUnit()] + ")").getBytes());
                    raf.write("      ".getBytes());
                    raf.write((TEMP_TITLE + "(" + tempUnitArr[datas.get(i).getTempUnit()] + ")").getBytes());
                    raf.write("      ".getBytes());
                    raf.write("\n".getBytes());
                }
                // Row numbers start at 1, so the third record is written as "3". getBytes uses the
                // platform default charset.
                raf.write(String.valueOf(i+1).getBytes());
                raf.write("      ".getBytes());
                raf.write(datas.get(i).getTime().getBytes());
                raf.write("            ".getBytes());
                raf.write(datas.get(i).getWindValue().getBytes());
                raf.write("            ".getBytes());
                raf.write(datas.get(i).getTempValue().getBytes());
                raf.write("\n".getBytes());
            }
            raf.close();
        } catch (Exception e) {
            // Any failure returns null instead of a path, and the file is closed.
            filePath = null;
            L.e(TAG, "Error on write File:" + e);
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException ignored) {
            }
        }
        return filePath;
    }

    public static String saveGraph(Context context, String time, Bitmap bitmap) {
        String dirPath = Config.getSDPath(context);
        makeDir(new File(dirPath));
        String filePath = dirPath + "iAnemometer_" + time + ".png";
        //判断文件是否存在，存在则在创建之前删除
        try {
            deleteFile(filePath);
            FileOutputStream out = new FileOutputStream(new File(filePath));
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            L.e("保存数据失败:" + e.toString());
            filePath = null;
        } catch (IOException e) {
            L.e("保存数据失败:" + e.toString());
            filePath = null;
        }
        return filePath;
    }

    /**
     * 删除文件
     *
     * @param filePath 文件路径
     */
    public static void deleteFile(String filePath) {
        // Logs whenever nothing was deleted, which covers both a failed delete and a file that was
        // not there.
        File file = new File(filePath);
        boolean isDeleted = false;
        if (file.exists()) {
            isDeleted = file.delete();
        }
        if (!isDeleted) {
            L.i("文件删除失败：", filePath);
        }
    }
}
