/*
 * Static helpers that report memory figures for the device and the current process, and that ask
 * the system to kill background processes of less important apps. Init stores a Context in a
 * static field. getActivityManager, getMemoryInfo, getCurProcessUsedMemoryByte and ClearMemory all
 * read that field, so Init has to run before any of them. getSysMemoryTotal reads /proc/meminfo
 * itself and getCurProcessMemoryInfo calls Debug directly, so neither depends on Init.
 */
package com.lorledex.sanx.libutility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class MemInfo {

    /**
     * Shared by every method that needs a system service; it stays null until Init is called.
     */
    static Context m_context;

    public static void Init(Context context) {
        m_context = context;
    }

    public static ActivityManager getActivityManager() {
        ActivityManager am = (ActivityManager)  m_context.getSystemService(Context.ACTIVITY_SERVICE);

        // getSystemService may return null, and this turns that case into an immediate exception
        // with a clear message.
        if (am == null) {
            throw new UnsupportedOperationException("Could not retrieve ActivityManager.");
        }
        return am;
    }
    /*
    *   return 系统物理内存容量，bytes
    * */
    public static long getSysMemoryTotal() {
        long mem = 0;
        final String strpath = "/proc/meminfo";
        String line ;
        String[] fields ;

        try {
            FileReader fr = new FileReader(strpath);
            BufferedReader br = new BufferedReader(fr, 8192);
            line = br.readLine();

            // The first /proc/meminfo line has the form "MemTotal:  3882456 kB", so splitting on
            // whitespace leaves the kB count in fields[1]; 3882456 * 1024 gives 3975634944 bytes.
            fields = line.split("\\s+");
            for ( String num : fields)
            {
                Log.i(line, num + '\t');
            }
            // The 1024L makes the product a long, so totals above 2 GiB do not overflow int.
            mem = Integer.parseInt(fields[1]) * 1024L;
            br.close();
            fr.close();
        } catch (IOException e) {

        } catch (NullPointerException e) {

        }
        // Stays 0 when the file cannot be read or is empty, because a null line makes split throw
        // the NullPointerException caught above.
        return mem;
    }
    public static ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        getActivityManager().getMemoryInfo(mi);
        return mi;
    }

    public static Debug.MemoryInfo getCurProcessMemoryInfo() {
        Debug.MemoryInfo dbm = new Debug.MemoryInfo();

        Debug.getMemoryInfo(dbm);

        return dbm;
    }
    /*
    *   return 当前进程使用的内存, bytes
    * */
    public static long getCurProcessUsedMemoryByte() {
        int[] pids =
        {
            android.os.Process.myPid()
        };
        Log.d("test", String.format("PID:%d", pids[0]));
        // Only one pid is passed, so the result's single entry, dbms[0], describes this process.
        Debug.MemoryInfo[] dbms = getActivityManager().getProcessMemoryInfo(pids);
        /*
        *   The total private dirty pages,  # KB
         */
        long usedBytes = dbms[0].getTotalPrivateDirty() * 1024L; //获取私有脏内存总量
        Log.d("tset", "Used mem bytes:" + usedBytes);
        return usedBytes;
    }
    /*
    * 清空设备内存
     */
    public static void ClearMemory(){
        ActivityManager activityManager = (ActivityManager)m_context.getSystemService(Context.ACTIVITY_SERVICE) ;
        // 获取正在运行的进程列表
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses() ;
        if (list != null){
            for (int i = 0 ; i < list.size() ; i++ ) {
                ActivityManager.RunningAppProcessInfo apinfo = list.get(i) ;

                Log.d("test", "pid            " + apinfo.pid);
                Log.d("test", "processName    " + apinfo.processName);
                Log.d("test", "importance     " + apinfo.importance);

                String pkgList[] = apinfo.pkgList;
                // Importance values grow as a process matters less, so only processes ranked below
                // visible are killed; visible and foreground processes are left alone.
                if (apinfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE ) {
                    for (int j = 0 ; j < pkgList.length ; j ++ ) {
                        // pkgList 得到该进程下运行的包名
                        try {
                            activityManager.killBackgroundProcesses(pkgList[j]);
                        }catch (SecurityException e){
                            // Without permission to kill, the remaining packages of this process
                            // are skipped, but the outer loop still moves on to the next process.
                            break;
                        }
                    }
                }
            }
        }

    }
}
