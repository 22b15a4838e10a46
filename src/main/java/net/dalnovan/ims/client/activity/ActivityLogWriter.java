/*
 * Appends text lines to one activity log file in a directory under the user's home directory. The
 * constructor fixes the file name once, from a prefix, the construction time and a name, so every
 * write from the same instance goes to the same file. MessageFormatter builds a single line, and
 * writeToFile makes sure the directory and file exist, adds a missing line break and appends.
 * Write errors are logged, not thrown.
 */
package net.dalnovan.ims.client.activity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ActivityLogWriter {
    private static Log log = LogFactory.getLog(ActivityLogWriter.class);
    private String fileName;

    /**
     * The timestamp is taken once, here. For example, talkGroup true and name "Alpha" give
     * "TalkGroup-<time>-Alpha.txt", and talkGroup false gives "Incident-<time>-Alpha.txt".
     */
    public ActivityLogWriter(boolean talkGroup, String name)
    {
        if (talkGroup) {
            fileName = "TalkGroup-" + formattedTime() + "-" +name + ".txt";
        }
        else {
            fileName = "Incident-" + formattedTime() + "-" + name + ".txt";
        }
    }

    public void  writeToFile(String txt,String incName)
    {
        // The directory is looked up again on each call, but the file name stays the one fixed by
        // the constructor.
        File file=new File(getActivityDirectory() + "/" + fileName);

        File parentDir = file.getParentFile();
        try
        {

            if(!parentDir.exists()) {
                parentDir.mkdirs();
            }
            if(!file.exists()){
                file.createNewFile();
            }
            // Opening in append mode (true) keeps earlier lines. Closing the BufferedWriter
            // flushes the buffered text to disk.
            FileWriter fw = new FileWriter(file.getAbsoluteFile(), true);
            BufferedWriter bw = new BufferedWriter(fw );
            txt=assureLineBreak(txt);
            bw.write(txt);
            bw.close();
        }
        catch(IOException ex){
            log.error("",ex);
        }
        catch(Exception ex){
            log.error("",ex);
        }

    }

    /**
     * ("10:00", "Unit1", "hi") gives "10:00 Unit1 hi \n", with a space before the newline.
     */
    public String MessageFormatter(String timeStamp, String speaker, String info)
    {
        String ret = String.format("%s %s %s \n",timeStamp,speaker,info);
        return ret;
    }

    /**
     * A null text throws NullPointerException here, and writeToFile's generic catch logs it. A
     * line from MessageFormatter already ends in "\n", so it is returned unchanged.
     */
    private String assureLineBreak(String text) {
        StringBuilder ret = new StringBuilder();
        if(text.endsWith("\n")){ return text; }
        ret.append(text); ret.append("\n");

        return ret.toString();
    }


    private String getActivityDirectory() {
        return SysResourceManager.getInstance().getUserHome()+"/mutualink/ActivityLogs";
    }

    private String formattedTime() {
        // The pattern uses hyphens only, so the file name has no colons and names sort by time.
        String time = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd-HH-mm-ss");
        return time;
    }

}
