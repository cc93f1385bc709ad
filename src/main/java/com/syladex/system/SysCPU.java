package com.syladex.system;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class SysCPU {

	// The CPU's feature list as /proc/cpuinfo gives it: "Features" on Arm, "flags" on x86.
	public static String features = readFeatures("/proc/cpuinfo");

	static String readFeatures(String cpuinfo) {
		try (BufferedReader reader = new BufferedReader(new FileReader(cpuinfo))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Features") || line.startsWith("flags")) {
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 1 when the CPU offers NEON ("asimd" on 64-bit Arm), else 0.
	public static int getCPUFeature() {
		List<String> list = Arrays.asList(features.split("\\s+"));
		return list.contains("neon") || list.contains("asimd") ? 1 : 0;
	}
}
