/*
 * Collects hardware and OS identifiers of the local machine through one shared OSHI SystemInfo
 * instance, created when the class loads. The network helpers scan interfaces in the order OSHI
 * lists them and pick the first one that has an IPv4 address. The disk ID falls back to parsing
 * Windows dir output when OSHI reports no disks.
 */
package com.rennovel.erp.pc.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

import oshi.SystemInfo;
import oshi.hardware.HWDiskStore;
import oshi.hardware.NetworkIF;

/**
 * get hardware and os system info 硬体信息的维护操作
 */
public class SystemInfoUtil {

    private SystemInfoUtil() {

    }

    private static final SystemInfo systemInfo = new SystemInfo();

    public static SystemInfo getSystemInfo() {
        return systemInfo;
    }


    /**
     * get network card mac
     *
     * @return
     */
    public static String getNetworkMac() {
        //default get first mac
        String mac = getSystemInfo().getHardware().getNetworkIFs().stream().findFirst().map(n -> n.getMacaddr().replaceAll(":", "-").toUpperCase()).orElse("");
        // MACs are formatted by turning colons into hyphens and uppercasing, so aa:bb:cc:dd:ee:ff
        // becomes AA-BB-CC-DD-EE-FF. The first interface's MAC is kept when no interface has IPv4,
        // and an empty string is returned when there is no interface.
        List<NetworkIF> networkIFs = getSystemInfo().getHardware().getNetworkIFs();
        for (NetworkIF networkIF : networkIFs) {
            String[] ipv4addr = networkIF.getIPv4addr();
            //get first mac with ipv4 address
            if (Objects.nonNull(ipv4addr) && ipv4addr.length > 0) {
                mac = networkIF.getMacaddr().replaceAll(":", "-").toUpperCase();
                break;
            }
        }
        return mac;
    }


    /**
     * get the PROCESSOR IDENTIFIER (ID)
     *
     * @return
     */
    public static String getCpuId() {
        return getSystemInfo().getHardware().getProcessor().getProcessorIdentifier().getProcessorID();
    }


    /**
     * get HardDisk serial number ID
     *
     * @return
     */
    public static String getDiskId() {
        if (CollectionUtils.isEmpty(getSystemInfo().getHardware().getDiskStores())) {
            return getDiskIdentifierByWindows();
        }
        // When OSHI lists disks, the serial of the first one in its order is returned.
        return getSystemInfo().getHardware().getDiskStores().get(0).getSerial();
    }


    /**
     * get pc name
     *
     * @return
     */
    public static String getPcName() {
        return getSystemInfo().getOperatingSystem().getNetworkParams().getHostName();
    }


    /**
     * get login pc ID
     *
     * @return
     */
    public static String getPcLoginName() {
        // Reads the JVM's user.name property, which is the account running this process.
        return System.getProperty("user.name");
    }


    /**
     * get ip
     *
     * @return
     */
    public static String getInnerIp() {
        String ip = null;
        List<NetworkIF> networkIFs = getSystemInfo().getHardware().getNetworkIFs();
        for (NetworkIF networkIF : networkIFs) {
            String[] ipv4addr = networkIF.getIPv4addr();
            //get first ipv4 address
            if (Objects.nonNull(ipv4addr) && ipv4addr.length > 0) {
                ip = ipv4addr[0];
                break;
            }
        }
        // With no interface carrying IPv4, the loopback address is returned, so this value is
        // never blank.
        if (StringUtils.isBlank(ip)) {
            ip = "127.0.0.1";
        }
        return ip;
    }

    /**
     * 通过windows dir命令获取C盘卷的序列号
     *
     * @return
     */
    private static String getDiskIdentifierByWindows() {
        String result = "";
        //硬盘信息
        Process process = null;
        try {
            // Reads the volume serial from Chinese-language dir output decoded as GBK; if the
            // output lacks the marker phrase, the result stays empty.
            process = Runtime.getRuntime().exec("cmd /c dir C:");//列出C盘目录，输出中含卷的序列号
            try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream(), "GBK"))) {
                String line;
                while ((line = br.readLine()) != null) {
                    if (line.indexOf("卷的序列号是 ") != -1) {
                        result = line.substring(line.indexOf("卷的序列号是 ") + "卷的序列号是 ".length(), line.length());
                        break;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            // Any exception is printed and an empty string is returned.
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }
}
