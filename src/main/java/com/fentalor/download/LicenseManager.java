/*
 * Decides at startup whether the app may run. It reads small encoded date files from external
 * storage and from AppGlobals.obbDir, and reports the outcome to a LoadingView, either by playing
 * the splash or by showing a coded error message. verifyLicense is the entry point and checks, in
 * order, the device clock against a fixed instant, the bundled license, the local license file and
 * the execute file that stamps the last run. Both written files hold seven newline-separated
 * lines, mostly random filler, with one date line, and pass through NativeCall.encryptString on
 * write and read. When the local license is missing, a ResultDateTask may be started with this
 * object as its StatusListener, and onStatus then writes both files from the returned date.
 */
package com.fentalor.download;

import android.content.Context;
import android.os.Environment;

import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.NativeCall;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.net.RegisterTask;
import com.fentalor.net.ResultDateTask;
import com.fentalor.net.NetworkState;
import com.fentalor.seniormusic1100j330.LoadingView;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;

public class LicenseManager implements StatusListener {
	private Context context = null;
	private LoadingView resultListener = null;
	
	/**
	 * Both data files live in this directory and have names starting with a dot; verifyLicense
	 * creates the directory before either file can be written.
	 */
	private final String rootDir = Environment.getExternalStorageDirectory()+"/Android/data/com.fentalor.apps";	
	private final String licenseFile = rootDir+File.separator+".mangotsenior_1100_j330_setting_license.dsf";
	private final String executeFile = rootDir+File.separator+".mangotsenior_1100_j330_setting_execute.dsf";
	
	public LicenseManager(Context appContext, LoadingView listener) {
		this.context = appContext;
		this.resultListener = listener;
	}
	
	// Returns 0: valid, 1: error, 2: malformed, 3: expired, 4: missing
	private int validateLicenseFile(String filename, boolean autoLicense) {
		// Every branch below overwrites this, so the initial 3 is never returned as is.
		int errorCode = 3;
		
		try {
			File file = new File(filename);
			
			if (file.exists()) {
				byte[] fileBuffer = new byte[(int) file.length()];
				RandomAccessFile input = new RandomAccessFile(file, "r");
				input.seek(0);
				input.read(fileBuffer, 0, fileBuffer.length);
				
				input.close();			
				
				// The whole file is passed through NativeCall.encryptString with mode 0, the same
				// call used when writing, then split into lines.
				String fileContent = new String(new NativeCall().encryptString(fileBuffer, 0), "UTF-8").toString();
				String[] articles = fileContent.split("\n");
				
				// Exactly seven lines are required, matching the layout writeLicenseFile produces.
				// The bundled file (autoLicense true) keeps its date on index 3, the local file on
				// index 4.
				if (articles.length == 7) {
					try {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.KOREA);
						Date currentDate = new Date();
						// The date line is read as yyyyMMdd and extended to 23:59:59, so a license
						// stays valid through the whole of its last day.
						Date fileExpire = formatter.parse((autoLicense?articles[3].toString():articles[4].toString())+" 23:59:59");
						
						formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
						
						// AppGlobals.lastUpdate is shared across calls and only ever moves
						// earlier, ending as the earliest expiry seen among the files validated.
						if (AppGlobals.lastUpdate == null) {
							AppGlobals.lastUpdate = fileExpire;
						} else {
							// Dates are compared by formatting them as fixed-width yyyyMMddHHmmss
							// digits and parsing those as longs. Since the most significant field
							// comes first, numeric order equals time order.
							if (Long.parseLong(formatter.format(AppGlobals.lastUpdate)) > Long.parseLong(formatter.format(fileExpire))) {
								AppGlobals.lastUpdate = fileExpire;
							}
						}
						
						// Equality counts as valid, so the last second of the expiry day still
						// passes.
						if (Long.parseLong(formatter.format(currentDate)) <= Long.parseLong(formatter.format(fileExpire)))
							errorCode = 0;
						else 
							errorCode = 3;
					} catch (Exception e) {
						// A date line that does not parse lands here and is reported as 1, not as
						// 2.
						errorCode = 1;
						e.printStackTrace();
					}
				} else {
					errorCode = 2;
				}
			} else {
				errorCode = 4;
			}
		} catch (Exception e) {
			errorCode = 1;
			e.printStackTrace();
		}
		
		return errorCode;
	}
	
	private String generateRandomToken(int length) {
		// Thirty characters; the filler lines are drawn uniformly from these.
		char[] tokens = {'0', '1', '2', '3', '4' ,'5', '6', '7', '8', '9', 'a', 'c', 'd', 'e', 'f', 'h', 'i', 'j', 'k', 'm', 'n', 'p', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y'};
		String result = "";
		
		for (int i = 0; i < length; i++) {
			result += tokens[new Random().nextInt(tokens.length)];
		}
		
		return result;
	}	
	
	private boolean writeExecuteFile() {
		boolean result = true;
		
		try {
			Calendar currentDate = new GregorianCalendar(Locale.KOREA);
			currentDate.setTime(new Date());
			
			String string1 = generateRandomToken(512);	
			String string3 = generateRandomToken(currentDate.get(Calendar.MONTH)+1);
			String string4 = generateRandomToken(currentDate.get(Calendar.DATE));
			String string6 = generateRandomToken(currentDate.get(Calendar.DATE));
			String string8 = generateRandomToken(currentDate.get(Calendar.MONTH)+1);
			
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
			String string10 = timeFormat.format(currentDate.getTime());
			
			String string12 = generateRandomToken(512);		
			
			RandomAccessFile output = new RandomAccessFile(executeFile, "rw");
			
			StringBuilder builder = new StringBuilder();
			builder.append(string1).append("\n")
				.append(string3).append("\n")
				.append(string4).append("\n")
				.append(string6).append("\n")
				.append(string8).append("\n")
				.append(string10).append("\n")
				.append(string12);
			
			output.write(new NativeCall().encryptString(builder.toString().getBytes(), 0));
			output.close();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Builds the local license from the argument, read as a yyyyMMdd date, or from the current
	 * time when it is empty, and stores that date plus three years on index 4. Example: an
	 * argument for the 15th of some month yields an expiry on the 15th of that month three years
	 * later. A parse failure returns false.
	 */
	private boolean writeLicenseFile(String imei) {
		boolean result = true;
		
		try {
			Calendar currentDate = new GregorianCalendar(Locale.KOREA);
			
			if (imei.isEmpty()) {
				currentDate.setTime(new Date());
			} else {				
				SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
				currentDate.setTime(timeFormat.parse(imei));
			}
			
			currentDate.add(Calendar.YEAR, 3);
			
			String string1 = generateRandomToken(512);
			// These filler lengths depend on the shifted date, not the original one, because the
			// three years are added first.
			String string3 = generateRandomToken(currentDate.get(Calendar.MONTH)+1);
			String string5 = generateRandomToken(currentDate.get(Calendar.DATE));
			String string7 = generateRandomToken(currentDate.get(Calendar.DATE));

			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
			String string8 = timeFormat.format(currentDate.getTime());
			String string10 = generateRandomToken(currentDate.get(Calendar.MONTH)+1);
			String string12 = generateRandomToken(512);
			
			RandomAccessFile output = new RandomAccessFile(licenseFile, "rw");
			
			StringBuilder builder = new StringBuilder();
			builder.append(string1).append("\n")
			.append(string3).append("\n")
			.append(string5).append("\n")
			.append(string7).append("\n")
			.append(string8).append("\n")
			.append(string10).append("\n")			
			.append(string12);
			
			output.write(new NativeCall().encryptString(builder.toString().getBytes(), 0));
			output.close();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
	
	// Returns 3 when the device clock is earlier than the last recorded execution
	private int checkExecuteFile() {
		int errorCode = 0;
		
		try {
			File file = new File(executeFile);
			
			if (file.exists()) {				
				byte[] fileBuffer = new byte[(int) file.length()];
				RandomAccessFile input = new RandomAccessFile(file, "r");
				input.seek(0);
				input.read(fileBuffer, 0, fileBuffer.length);
				
				input.close();			
				
				String fileContent = new String(new NativeCall().encryptString(fileBuffer, 0), "UTF-8").toString();
				String[] articles = fileContent.split("\n");
				
				if (articles.length == 7) {
					try {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
						Date currentDate = new Date();
						Date fileTime = formatter.parse(articles[5].toString());
						
						// Strictly earlier only: a clock equal to the stored stamp still passes.
						if (Long.parseLong(formatter.format(currentDate)) < Long.parseLong(formatter.format(fileTime)))
							errorCode = 3;
					} catch (Exception e) {
						errorCode = 1;
						e.printStackTrace();
					}
				} else {
					errorCode = 2;
				}
			} else {
				errorCode = 4;
			}
		} catch (Exception e) {
			errorCode = 1;
			e.printStackTrace();
		}
		
		return errorCode;
	}

	/**
	 * Receives the ResultDateTask result. The text "error" just lets the app continue with no
	 * files written. Anything else is taken as a date for writeLicenseFile. Registration is
	 * started whenever the SERVER_REGISTED preference is false, even if the write failed.
	 */
	@Override
	public void onStatus(String message) {
		if (message.equals("error")) {
			resultListener.playSplash();
		} else {
			if (writeLicenseFile(message)) {
				writeExecuteFile();
				resultListener.playSplash();
			} else
				resultListener.showMessage("라이선스 작업 중 오류가 발생하였습니다. (E23)", true);
					
			if (!PrefsHelper.getBoolean(context, "SERVER_REGISTED", false))
				new RegisterTask(context).start();
		}
	}
	
	/**
	 * Returns false only if an exception escapes the checks. Every license outcome is delivered
	 * through resultListener instead of the return value.
	 */
	public boolean verifyLicense() {
		boolean result = true;
		
		try	{
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
			Date systemTime = new Date();
			Date expireTime = format.parse("20180601000000");
			
			// True when the device clock reads earlier than the fixed instant parsed above.
			boolean outdated = Long.parseLong(format.format(systemTime)) < Long.parseLong(format.format(expireTime));
			
			// An early clock is rejected only once the device is registered or already has a local
			// license, so a fresh install is not blocked by it.
			if ((AppGlobals.isRegistered && outdated) || (new File(licenseFile).exists() && outdated)) {
				resultListener.showMessage("단말기 시간이 유효하지 않습니다. (E41)", true);				
			} else {
				int licenseStatus = 0;
				
				if (!new File(rootDir).exists())
					new File(rootDir).mkdirs();
				
				// The bundled license in the OBB directory must be valid before anything else is
				// checked, and its 2 and 4 results share one message.
				licenseStatus = validateLicenseFile(AppGlobals.obbDir+"/.mangotsenior_1100_j330_license.dsf", true);
				
				switch (licenseStatus) {
				case 0:
					// Without registration and without a local file, the bundled license alone is
					// enough to start.
					if (AppGlobals.isRegistered || new File(licenseFile).exists()) {
						int tempStatus = validateLicenseFile(licenseFile, false);
						
						switch (tempStatus) {
						case 0:
							// The execute file catches a clock set back since the last run. A
							// missing execute file (4) is accepted, so the first launch passes.
							licenseStatus = checkExecuteFile();
							
							switch (licenseStatus) {
							case 0:
							case 4:
								if (AppGlobals.isSearching) {
									// The run stamp is refreshed only while AppGlobals.isSearching
									// is set, so the rollback check compares against the last such
									// run.
									writeExecuteFile();
									
									if (!PrefsHelper.getBoolean(context, "SERVER_REGISTED", false))
										new RegisterTask(context).start();
								}
								
								resultListener.playSplash();
								break;
							case 1:
							case 2:
								resultListener.showMessage("사용 기간 검증에 오류가 발생 하였습니다. (E32)", true);
								break;
							case 3:
								resultListener.showMessage("단말기 시간이 유효하지 않습니다. (E31)", true);
								break;
							}
							break;
						case 1:
							resultListener.showMessage("라이선스 작업 중 오류가 발생하였습니다. (E13)", true);
							break;
						case 2:
							resultListener.showMessage("라이선스를 확인 할 수 없습니다. (E12)", true);
							break;
						case 3:
							resultListener.showMessage("사용 기간이 만료 되었습니다. (E11)", true);
							break;
						case 4:
							// Reached when the device is registered but has no local license. With
							// a network, the date is requested and onStatus finishes the flow;
							// offline, the app starts anyway.
							if (AppGlobals.isSearching) {
								if (NetworkState.getState(context) != NetworkState.NOT_CONNECTED)
									new ResultDateTask(context, this).start();								
								 else
									resultListener.playSplash();
							} else {
								resultListener.playSplash();
							}							
							break;
						}
					} else {
						resultListener.playSplash();
					}
					break;
				case 1: 
					resultListener.showMessage("라이선스 작업 중 오류가 발생하였습니다. (E03)", true);
					break;
				case 2:
				case 4:
					resultListener.showMessage("라이선스를 확인 할 수 없습니다. (E02)", true);
					break;
				case 3:
					resultListener.showMessage("사용 기간이 만료 되었습니다. (E01)", true);
					break;
				}
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}
}
