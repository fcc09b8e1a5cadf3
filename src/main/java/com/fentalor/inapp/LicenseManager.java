/*
 * Keeps a purchase record for each of two in-app products as an encrypted file under the app's
 * external obb directory, and turns that record into boolean preference flags the rest of the app
 * can read. saveLicense wraps a purchase receipt between random padding, passes it through
 * NativeCall and writes it. checkLicense reads the file back, splits it into lines and
 * tab-separated fields, and fills the shared LicenseInfo. It then sets or clears the flags based
 * on a one-year period counted from the purchase time. Every licenseNo other than 1 is treated as
 * the second product by all the lookup helpers, and the static helpers map a product number to its
 * display name, request code, preference key, product id and track list HTML.
 */
package com.fentalor.inapp;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.fentalor.inapp.purchase.LicenseInfo;
import com.fentalor.lib.NativeCall;
import com.fentalor.lib.PrefsHelper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class LicenseManager {
    private Context context = null;
    private Activity activity = null;
    /**
     * A single LicenseInfo is reused by every checkLicense call. It is cleared at the start of
     * each check and refilled only once the receipt line splits into seven fields, so after a
     * check that stops earlier, getInfo returns it in its cleared state. saveLicense's parameter
     * of the same name shadows this field, so saving never touches it.
     */
    private LicenseInfo info = new LicenseInfo();

    public LicenseManager(Context ctx, Activity act) {
        context = ctx;
        activity = act;
    }

    // 라이센스 파일이 있는지 체크한다.
    public boolean licenseExists(int licenseNo) {
        String licensePath = getLicensePath(licenseNo);
        return (new File(licensePath)).exists();
    }

    // 라이센스 파일의 길이를 구한다.
    public int getLicenseLength(int licenseNo) {
        String licensePath = getLicensePath(licenseNo);
        // The length is cast to int because checkLicense uses it to size its read buffer; a
        // missing file reports 0.
        return (int) (new File(licensePath)).length();
    }

    /*
     * 설치 된 해당 제품에 대한 구매여부를 저장한다.
     */
    public  void saveProductFlag(int licenseNo, boolean flag) {
        String productID = "";
        // Any licenseNo other than 1, including 0 or a negative number, writes the flag under the
        // second product's id. The preference key here is the product id itself, which is a
        // separate entry from the getPrefKey flag.
        switch(licenseNo) {
            case 1: productID = getProductId(1);break;
            default: productID = getProductId(2);break;
        }
        PrefsHelper.putBoolean(context, productID, flag);
    }

    // 라이센스 파일을 읽어 유효성을 확인하고 구매여부를 저장한다.
    // 결과: 1 파일 없음, 3 기간 만료, 6 기기 정보 불일치, 7 파일 오류, 8 성공
    public int checkLicense(int licenseNo, boolean checkNetwork) {
        // The result starts at 7, so every path that sets no code ends as a file error. These
        // paths are a zero-length file (which is also deleted), decoded text without exactly four
        // lines, a receipt line without seven fields, and any exception while reading or decoding.
        int result = 7;

        // Clearing first means a failed check never leaves an earlier product's data in info.
        info.clear();

        if ( licenseExists(licenseNo) ) {
            try {
                int licenseLength = getLicenseLength(licenseNo);

                if ( licenseLength == 0 ) {
                    deleteLicenseFile(licenseNo);
                }
                else {
                    byte[] licInfo = new byte[licenseLength];
                    String licensePath = getLicensePath(licenseNo);
                    RandomAccessFile pfile = new RandomAccessFile(licensePath, "r");

                    pfile.seek(0);
                    // A single read call is relied on to fill the whole buffer, so the buffer
                    // holds the entire file starting from offset zero.
                    pfile.read(licInfo, 0, licenseLength);
                    pfile.close();

                    // The same NativeCall.encryptString call with mode 0 that saveLicense uses
                    // when writing is applied here to the raw file bytes, and the result is read
                    // as UTF-8 text.
                    byte[] decbuf = (new NativeCall()).encryptString(licInfo, 0);
                    String strInfo = (new String(decbuf, "UTF-8")).toString();
                    // Four lines are expected, matching saveLicense's layout: random header,
                    // literal marker, receipt, random footer. The padding alphabet contains no
                    // newline, so an extra line can only come from a newline inside the receipt.
                    String[] datas = strInfo.split("\n");

                    if ( datas.length != 4 ) {
                        resetLicense(licenseNo);
                    }
                    else {
                        // The second line must equal the literal marker that saveLicense writes.
                        // Anything else, such as text from a file that did not decode into that
                        // layout, resets the license and reports 6.
                        if ( !datas[1].equals("android_id") ) {
                            resetLicense(licenseNo);
                            result = 6;
                        }
                        else {
                            // The receipt fields come in this order: order id, package name,
                            // product id, purchase time in epoch milliseconds, purchase state,
                            // developer payload, purchase token. Only the time field feeds the
                            // validity decision.
                            String[] infoTemp = datas[2].split("\t");
                            if ( infoTemp.length != 7 )
                                resetLicense(licenseNo);
                            else {
                                info.setOrderId(infoTemp[0]);
                                info.setPackageName(infoTemp[1]);
                                info.setProductId(infoTemp[2]);
                                info.setPurchaseTime(infoTemp[3]);
                                info.setPurchaseState(infoTemp[4]);
                                info.setDeveloperPayload(infoTemp[5]);
                                info.setPurchaseToken(infoTemp[6]);

                                // Status 10 (within the year) and status 11 (time not checked)
                                // both count as owned and set the product flag; only 9 reaches the
                                // default branch.
                                switch(resolveTimeStatus(licenseNo, infoTemp[3])) {
                                    case 10:
                                    case 11:
                                        saveProductFlag(licenseNo, true);
                                        result = 8;
                                        break;
                                    default:
                                        // With checkNetwork, the expired file is deleted along
                                        // with both flags. Without it, the file stays and only the
                                        // two preference flags are cleared, so a later check finds
                                        // the file again. Both ways return 3.
                                        if ( checkNetwork )
                                            resetLicense(licenseNo);
                                        else {
                                            PrefsHelper.putBoolean(context, getPrefKey(licenseNo), false);
                                            saveProductFlag(licenseNo, false);
                                        }
                                        result = 3;
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // Exceptions are only printed, which leaves the result at 7 and the flags as they
                // were before the failure.
                e.printStackTrace();
            }
        }
        else {
            result = 1;
        }

        return result;
    }

    // 구매 시간으로부터 1년이 경과했는지 계산한다.
    // 9 만료, 10 기간 내, 자동 시간 설정이 꺼져 있거나 오류 시 11
    private int resolveTimeStatus(int licenseNo, String receiptTime) {
        // The date is compared only when the device's automatic time setting reads 1. If the
        // setting is off or missing (default 0), the method returns 11, which checkLicense treats
        // as valid.
        if (Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AUTO_TIME, 0) == 1) {
            try {
                // A non-numeric time makes parseLong throw, and that path also ends at 11.
                long pTime = Long.parseLong(receiptTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(pTime); //milliseconds

                switch(licenseNo) {
                    case 1:
                        // Both branches add one calendar year. For example, a purchase at noon on
                        // 1 March gives an expiry of noon on 1 March of the next year; a check one
                        // millisecond later returns 9, and any earlier check returns 10.
                        calendar.add(Calendar.YEAR, 1);
                        break;
                    default:
                        calendar.add(Calendar.YEAR, 1);
                        break;
                }

                Date date = new Date();

                // The comparison is a strict less-than, so the exact expiry instant still counts
                // as within the period.
                if (calendar.getTimeInMillis() < date.getTime()) {
                    return 9;
                }
                else
                    return 10;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 11;
    }

    // 성공 여부를 리턴한다.
    public int saveLicense(LicenseInfo info) {
        // The file number comes from the product id, so a receipt whose id is not the first
        // product's is stored in the second product's file.
        int licenseNo = getIndexForProduct(info.getProductId());

        // 라이센스 정보를 저장한다.
        int retVal = 5;
        try {
            // 앞뒤에 붙이는 랜덤 데이타
            String headers = randomString(512);
            String receipt = info.getReceipt();
            String footers = randomString(512);

            String licensePath = getLicensePath(licenseNo);
            // Mode "rw" creates the file if it is missing, and writing starts at offset 0.
            RandomAccessFile pfile = new RandomAccessFile(licensePath, "rw");

            StringBuilder infoTemp = new StringBuilder();
            infoTemp.append(headers).append("\n").append("android_id")
                    .append("\n").append(receipt).append("\n").append(footers);

            // The same mode 0 NativeCall that checkLicense applies when reading is applied here to
            // the whole assembled text, padding included, before it is written.
            byte[] encbuf = (new NativeCall()).encryptString(infoTemp.toString().getBytes(), 0);
            pfile.write(encbuf);
            pfile.close();

            retVal = 4;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    public int getIndexForProduct(String pid) {
        // The id must match getProductId(1) exactly, case included. Every other id, including an
        // empty one, maps to 2, and a null id throws.
        return pid.equals("inapp1_sinbaram_lee_cd1") ? 1 : 2;
    }

    // 상품 이름을 리턴한다.
    public static String getMessage(int licenseNo) {

        switch(licenseNo) {
            case 1:
                return "신바람 이박사 앗싸!! 대박났다 CD 1";
            default:
                return "신바람 이박사 앗싸!! 대박났다 CD 2";
        }

    }

    // 요청코드를 리턴한다.
    public static int getRequestCode(int licenseNo) {
        switch(licenseNo) {
            case 1:
                return 24;
            default:
                return 25;
        }
    }

    // 키값을 리턴한다.
    public static String getPrefKey(int licenseNo) {
        switch(licenseNo) {
            case 1:
                return "INAPP1_KEY";
            default:
                return "INAPP2_KEY";
        }
    }

    // 인아이템 아이디값을 리턴한다.
    public static String getProductId(int licenseNo) {
        switch(licenseNo) {
            case 1:
                return "inapp1_sinbaram_lee_cd1";
            default:
                return "inapp2_sinbaram_lee_cd2";
        }
    }

    public LicenseInfo getInfo() {
        return info;
    }

    /**
     * Deletes the file and clears both the product-id flag and the getPrefKey flag, so the product
     * reads as not purchased until a new license is saved.
     */
    private void resetLicense(int licenseNo) {
        deleteLicenseFile(licenseNo);
        saveProductFlag(licenseNo, false);
        PrefsHelper.putBoolean(context, getPrefKey(licenseNo), false);
    }

    // 라이센스 파일 경로를 가져온다.
    private String getLicensePath(int licenseNo) {
        // The path is rebuilt on every call from the external storage root, the obb folder and the
        // package name; nothing in this code creates that directory.
        String licensePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/obb/" + context.getPackageName() + "/";

        switch(licenseNo) {
            case 1:
                licensePath += "inapp1_license.hsh";
                break;
            default:
                licensePath += "inapp2_license.hsh";
                break;
        }


        return licensePath;
    }

    // 라이센스 파일을 삭제한다.
    private void deleteLicenseFile(int licenseNo) {
        String licensePath = getLicensePath(licenseNo);
        (new File(licensePath)).delete();
    }

    // 지정한 길이의 랜덤 문자열 데이타를 만들어 출력한다.
    private String randomString(int length) {
        // The 30-character alphabet has no newline or tab, which keeps the padding from adding
        // lines or fields when checkLicense splits the decoded text.
        char [] beta = {
                '0','1','2','3','4','5','6','7','8','9',
                'a','c','d','e','f','h','i',
                'j','k','m','n','p','r','s',
                't','u','v','w','x','y'
        };
        String retTemp = "";

        for(int i = 0; i < length; i++)
            retTemp += beta[(new Random()).nextInt(beta.length)];

        return retTemp;
    }

    // 인덱스 별 수록곡 정보를 HTML로 리턴한다.
    public static String getTrackListHtml(int idx) {
        // Index 1 yields 24 entries, index 2 yields 25, and any other index returns an empty
        // string. Each entry is a bold title followed by a light-grey credits line, joined by
        // line-break tags, and the last entry of each list has no trailing break.
        String strHtml = "";

        switch(idx) {
            case 1:
                strHtml = strHtml + "<b>01. 내 나이가 어때서</b><br/><font color='#dadada'>작사(박무부)ㆍ작곡(정기수)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>02. 안동역에서</b><br/><font color='#dadada'>작사(김병걸)ㆍ작곡(최강산)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>03. 부초같은 인생</b><br/><font color='#dadada'>작사(상준,소산)ㆍ작곡(공정식)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>04. 사랑의 밧줄</b><br/><font color='#dadada'>작사(김상길)ㆍ작곡(박성훈)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>05. 반갑다 친구야</b><br/><font color='#dadada'>작사(이박사)ㆍ작곡(이박사)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>06. 무슨사랑</b><br/><font color='#dadada'>작사(한겨례)ㆍ작곡(정의송)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>07. 뿐이고</b><br/><font color='#dadada'>작사(한아름)ㆍ작곡(박현진)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>08. 고장난 벽시계</b><br/><font color='#dadada'>작사(윤중민)ㆍ작곡(박성훈)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>09. 야야야</b><br/><font color='#dadada'>작사(이박사)ㆍ작곡(이박사)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>10. 꽃나무 인생</b><br/><font color='#dadada'>작사(이박사)ㆍ작곡(이박사)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>11. 땡벌</b><br/><font color='#dadada'>작사(나훈아)ㆍ작곡(나훈아)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>12. 반</b><br/><font color='#dadada'>작사(김진아)ㆍ작곡(PJ)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>13. 분위기 좋고</b><br/><font color='#dadada'>작사(송애린)ㆍ작곡(이익현)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>14. 짠짜라</b><br/><font color='#dadada'>작사(정인)ㆍ작곡(임강현)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>15. 아파트</b><br/><font color='#dadada'>작사(윤수일)ㆍ작곡(윤수일)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>16. 서울 대전 대구 부산</b><br/><font color='#dadada'>작사(정의송)ㆍ작곡(정의송)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>17. 사랑의 트위스트</b><br/><font color='#dadada'>작사(이수진)ㆍ작곡(설운도)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>18. 있을때 잘해</b><br/><font color='#dadada'>작사(이건우)ㆍ작곡(박현진)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>19. 요즘여자 요즘남자</b><br/><font color='#dadada'>작사(김상범)ㆍ작곡(조만호)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>20. 사랑의 이름표</b><br/><font color='#dadada'>작사(김동찬)ㆍ작곡(현철)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>21. 둥지</b><br/><font color='#dadada'>작사(김동찬)ㆍ작곡(차태일)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>22. 남행열차</b><br/><font color='#dadada'>작사(정혜경)ㆍ작곡(김진룡)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>23. 세상은 요지경</b><br/><font color='#dadada'>작사(조명암)ㆍ작곡(박시춘)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>24. 나침반</b><br/><font color='#dadada'>작사(김상길)ㆍ작곡(설운도)ㆍ가수(이박사)</font>";
                break;
            case 2:
                strHtml = strHtml + "<b>01. 대한팔경</b><br/><font color='#dadada'>작사(왕평)ㆍ작곡(형석기)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>02. 봄바람 님바람</b><br/><font color='#dadada'>작사(고명기)ㆍ작곡(한복남)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>03. 처녀총각</b><br/><font color='#dadada'>작사(유도순)ㆍ작곡(김준영)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>04. 그대여 변치마오</b><br/><font color='#dadada'>작사(김준규)ㆍ작곡(김준규)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>05. 님과함께</b><br/><font color='#dadada'>작사(고향)ㆍ작곡(남국인)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>06. 굳세어라 금순아</b><br/><font color='#dadada'>작사(강사랑)ㆍ작곡(박시춘)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>07. 경상도 아가씨</b><br/><font color='#dadada'>작사(손로원)ㆍ작곡(이재호)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>08. 꽃마차</b><br/><font color='#dadada'>작사(반야월)ㆍ작곡(김교성)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>09. 무너진 사랑탑</b><br/><font color='#dadada'>작사(반야월)ㆍ작곡(나화랑)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>10. 휘파람을 불며</b><br/><font color='#dadada'>작사(세고천)ㆍ작곡(전오승)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>11. 감격시대</b><br/><font color='#dadada'>작사(강사랑)ㆍ작곡(박시춘)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>12. 청산유수</b><br/><font color='#dadada'>작사(유노완)ㆍ작곡(김화영)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>13. 청춘의 꿈</b><br/><font color='#dadada'>작사(김용대)ㆍ작곡(김용대)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>14. 아리랑</b><br/><font color='#dadada'>전래민요ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>15. 물레방아 인생</b><br/><font color='#dadada'>작사(John Fogerty)ㆍ작곡(John Fogerty)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>16. 화류춘몽</b><br/><font color='#dadada'>작사(조명암)ㆍ작곡(김해송)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>17. 비내리는 고모령</b><br/><font color='#dadada'>작사(유호)ㆍ작곡(박시춘)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>18. 짝사랑</b><br/><font color='#dadada'>작사(천봉)ㆍ작곡(한복남)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>19. 추억의 소야곡</b><br/><font color='#dadada'>작사(한산도)ㆍ작곡(백영호)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>20. 울어라 기타줄</b><br/><font color='#dadada'>작사(무적인)ㆍ작곡(이재호)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>21. 용두산 엘리지</b><br/><font color='#dadada'>작사(최치수)ㆍ작곡(고봉산)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>22. 마음은 서러워도</b><br/><font color='#dadada'>작사(고향)ㆍ작곡(남국인)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>23. 엽전 열닷냥</b><br/><font color='#dadada'>작사(천봉)ㆍ작곡(한복남)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>24. 남원의 애수</b><br/><font color='#dadada'>작사(김부해)ㆍ작곡(김화영)ㆍ가수(이박사)</font><br/>";
                strHtml = strHtml + "<b>25. 너와나의고향</b><br/><font color='#dadada'>작사(정진성)ㆍ작곡(정진성)ㆍ가수(이박사)</font>";
                break;
            default:
                break;
        }


        return strHtml;
    }

}
