/*
 * Parses /proc/cpuinfo line by line as "key: value" pairs and keeps the first processor name and
 * the first feature list it finds. If reading fails, both fields stay empty strings.
 */
package com.melnetro.android.utils.device;

import com.melnetro.android.utils.Utility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 从 /proc/cpuinfo 读取的处理器信息
 */
public class CPUInfo {
    public String processor = "";
    public String features = "";

    public static CPUInfo getSystemCPUInfo() {
        CPUInfo info = new CPUInfo();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines without a colon, such as blank separators, are skipped.
                int index = line.indexOf(':');
                if (index < 0) {
                    continue;
                }
                String key = line.substring(0, index).trim();
                String value = line.substring(index + 1).trim();
                // Two key spellings are accepted for each field. The empty-length check keeps the
                // first match, because the file can repeat these keys once per core.
                if (info.processor.length() == 0
                        && ("Processor".equals(key) || "model name".equals(key))) {
                    info.processor = value;
                } else if (info.features.length() == 0
                        && ("Features".equals(key) || "flags".equals(key))) {
                    info.features = value;
                }
            }
        } catch (IOException e) {
            // 读取不到时保持空值
        } finally {
            Utility.closeSafely(reader);
        }
        return info;
    }
}
