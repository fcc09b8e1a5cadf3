/*
 * Shows a fixed privacy-policy text with two clickable labels, agree and disagree, and reports the
 * choice back to the activity that opened it. Tapping agree sets result code 7501 and closes the
 * screen. Tapping disagree closes it without setting a result here. onCreate inflates the layout
 * before calling the superclass. Only when the superclass's isReady check passes does it scale the
 * layout group and then wire up the views. initViews must run after setContentView, because every
 * lookup in it goes through findViewById.
 */
package com.fentalor.seniormusic1100j330;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.activity1100j330.RootActivity;
import com.fentalor.layout.ViewGroupScaler;

public class PrivacyPolicyActivity extends RootActivity implements View.OnClickListener {
    /**
     * These fields are filled once by initViews and read by setPolicyText and the click handling;
     * they stay null if initViews never runs.
     */
    private TextView termsText = null;
    private TextView agreeButton = null;
    private TextView disagreeButton = null;

    /**
     * Looks up the text view and both buttons by id, registers this activity as the click listener
     * for both buttons, and gives them the same colour state list so they change colour together
     * with their pressed or enabled state.
     */
    private void initViews() {
        termsText = (TextView)findViewById(R.id.terms_text);
        agreeButton = (TextView)findViewById(R.id.terms_agree);
        agreeButton.setOnClickListener(this);
        agreeButton.setTextColor(getResources().getColorStateList(R.color.clickable_black_orange));
        disagreeButton = (TextView)findViewById(R.id.terms_disagree);
        disagreeButton.setOnClickListener(this);
        disagreeButton.setTextColor(getResources().getColorStateList(R.color.clickable_black_orange));

        // Must come after termsText is assigned above; called earlier, termsText would still be
        // null and setText would throw a NullPointerException.
        setPolicyText();

    }

    /**
     * Replaces the text view's content with one long concatenated literal. A single newline ends
     * each line, and an extra newline leaves a blank line between numbered sections. The text is
     * kept in code rather than in a string resource, so changing the policy means editing this
     * literal.
     */
    private void setPolicyText() {
        termsText.setText("• 개인정보라 함은 생존하고 있는 개인에 관한 정보로서 성명, 전화번호, 이메일 등을 통하여 개인을 알아볼 수 있는 정보(해당 정보만으로는 특정 개인을 알아볼 수 없더라도 다른 정보와 쉽게 결합하여 알아볼 수 있는 것을 포함한다)를 말합니다.\n" +
                "• 청춘뮤직 1100 App 서비스(이하 “서비스”라 함)는 고객님의 개인정보 보호를 매우 중요시하며, 『정보통신망 이용촉진 및 정보보호 등에 관한 법률』, 『개인정보 보호법』상의 개인정보 보호규정을 준수하고 있습니다. 또한 “서비스”는 개인정보 취급방침을 통하여 고객님께서 제공하시는 개인정보가 어떤 용도와 방식으로 이용되고 있으며 개인정보를 효과적이고 적극적으로 보호하기 위해 항상 노력하고 있음에 대해 알려드립니다.\n" +
                "• 서비스의 개인정보 취급방침 중 중요한 사항이 변경되는 경우에는 변경되는 개인정보 취급방침을 시행하기 전에 홈페이지 등을 통하여 변경이유 및 내용을 고객에게 공지합니다.\n" +
                "\n" +
                "1. 개인정보의 처리 목적\n" +
                "아크미는 (‘www.acme.example’이하 “회사”) 다음의 목적을 위하여 개인정보를 처리하고 있으며, 다음의 목적 이외의 용도로는 이용하지 않습니다.\n" +
                "• 고객 서비스 사용 의사 확인, 고객에 대한 서비스 제공에 따른 단말기 식별인증 등\n" +
                "• 서비스는 고객의 기본적 인권 침해의 우려가 있는 민감한 개인정보(인종 및 민족, 사상 및 신조, 출신지 및 본적지, 정치적 성향 및 범죄기록, 건강상태 및 성생활 등)는 수집하지 않습니다.\n" +
                "• 필수 수집 정보: 단말기 IMEI, 전화번호.\n" +
                "\n" +
                "2. 개인정보 수집에 대한 동의 및 수집 방법\n" +
                "• 서비스는 고객님의 ‘개인정보 수집 및 이용’에 대한 별도의 동의획득 절차를 두고, 이에 대해 '동의한다' 또는 '동의 안 한다' 등으로 선택할 수 있습니다. '동의한다' 버튼을 클릭하면 개인정보 수집 및 이용에 대해 동의하여 개인 정보를 수집합니다.\n" +
                "• 서비스는 고객님의 설치앱을 최초 실행 시 이용 약관 동의 및 개인정보 수집/이용 동의를 함으로써 자동으로 개인정보를 수집합니다.\n" +
                "\n" +
                "3. 개인정보의 처리 및 보유 기간\n" +
                "① “회사”는 정보주체로부터 개인정보를 수집할 때 동의 받은 개인정보 보유․이용기간 또는 법령에 따른 개인정보 보유․이용기간 내에서 개인정보를 처리․보유합니다.\n" +
                "② 구체적인 개인정보 처리 및 보유 기간은 다음과 같습니다.\n" +
                "회사는 고객님의 서비스 인증일로부터 고객님께 서비스를 제공하는 기간 동안에 한하여 고객님의 개인정보를 보유 및 이용하게 됩니다. 개인정보의 수집 및 이용에 대한 동의를 철회하는 경우, 수집/이용목적을 달성하거나 보유/이용기간이 종료한 경우, 사업폐지 등의 사유발생 시 당해 개인정보를 지체 없이 파기합니다.\n" +
                "단, 이용요금의 정산, 소송이나 분쟁 등 기타 필요한 경우를 대비하여 일정기간 보유하여야 할 필요가 있을 경우 개인정보는 일정기간 보유합니다.\n" +
                "[또한 상법, 국세기본법, 통신비밀보호법, 전자상거래 등에서 소비자보호에 관한 법률, 신용정보의 이용 및 보호에 관한 법률 등 관계법령에 따라 보존할 필요가 있는 경우 회사는 관계법령에서 정한 기간 동안 회원정보를 보관합니다. 이 경우 회사는 보관하는 정보를 그 보관의 목적으로만 이용하며 보존기간은 다음과 같습니다.\n" +
                "• 계약 또는 청약철회 등에 관한 기록: 5년(전자상거래등에서의 소비자보호에 관한 법률)\n" +
                "• 대금결제 및 재화 등의 공급에 관한 기록: 5년(전자상거래등에서의 소비자보호에 관한 법률)\n" +
                "• 소비자의 불만 또는 분쟁처리에 관한 기록: 3년(전자상거래등에서의 소비자보호에 관한 법률)\n" +
                "• 신용정보의 수집/처리 및 이용 등에 관한 기록: 3년(신용정보의 이용 및 보호에 관한 법률)\n" +
                "\n" +
                "4. 개인정보의 제3자 제공\n" +
                "(‘www.acme.example’이하 ‘acme) 은(는) 정보주체의 별도 동의, 법률의 특별한 규정 등 개인정보 보호법 제17조에 해당하는 경우 외에는 개인정보를 제3자에게 제공하지 않습니다.\n" +
                "\n" +
                "5. 정보주체의 권리, 의무 및 그 행사방법 이용자는 개인정보 주체로서 다음과 같은 권리를 행사할 수 있습니다.\n" +
                "① 정보주체는 (‘www.acme.example’이하 “회사”) 에 대해 언제든지 다음 각 호의 개인정보 보호 관련 권리를 행사할 수 있습니다.\n" +
                "A. 개인정보 열람요구\n" +
                "B. 오류 등이 있을 경우 정정 요구\n" +
                "C. 삭제요구\n" +
                "D. 처리정지 요구\n" +
                "\n" +
                "6. 개인정보의 파기('acme')은(는) 원칙적으로 개인정보 처리목적이 달성된 경우에는 지체 없이 해당 개인정보를 파기합니다. 파기의 절차, 기한 및 방법은 다음과 같습니다.\n" +
                "• 파기절차 이용자가 입력한 정보는 목적 달성 후 별도의 DB에 옮겨져(종이의 경우 별도의 서류) 내부 방침 및 기타 관련 법령에 따라 일정기간 저장된 후 혹은 즉시 파기됩니다. 이 때, DB로 옮겨진 개인정보는 법률에 의한 경우가 아니고서는 다른 목적으로 이용되지 않습니다. 파기한 이용자의 개인정보는 개인정보의 보유기간이 경과된 경우에는 보유기간의 종료일로부터 5일 이내에, 개인정보의 처리 목적 달성, 해당 서비스의 폐지, 사업의 종료 등 그 개인정보가 불필요하게 되었을 때에는 개인정보의 처리가 불필요한 것으로 인정되는 날로부터 5일 이내에 그 개인정보를 파기합니다.\n" +
                "\n" +
                "7. 만 14세 미만 아동의 법정대리인의 권리와 그 행사 방법\n" +
                "회사는 서비스 이용과 관련하여 만 14세 미만 아동(이하 '아동'이라 함)이 제공한 개인정보로 인하여 아동 및 그의 법정대리인이 불이익을 입지 않도록 보호 조치를 취하고 있습니다.\n" +
                "회사는 서비스 관련, 아동의 개인정보에 대하여 아래의 행위를 하는 경우에는 해당 아동의 법정대리인의 동의를 얻도록 하고 있습니다.\n" +
                "• 아동의 서비스 가입을 위해 개인정보 수집하거나 서비스 가입 시 고지한 범위 또는 서비스 이용약관에 명시한 범위를 넘어 이동의 개인정보를 이용하거나 제3자에게 제공하고자 하는 경우\n" +
                "• 아동의 개인정보를 제공받은 자가 개인정보를 제공받은 목적 외의 용도로 이용하거나 제3자에게 제공하는 경우\n" +
                "이 경우 회사는 법정대리인의 동의를 얻기 위하여 법정대리인의 성명, 연락처 등 필요한 최소한의 정보를 요구할 수 있습니다. 이 경우 개인정보의 수집ㆍ이용 또는 제공 목적 및 법정대리인의 동의가 필요하다는 취지를 아동이 쉽게 이해 할 수 있는 평이한 표현으로 아동에게 고지합니다.\n" +
                "법정대리인의 동의를 얻기 위하여 수집한 법정대리인의 개인정보를 해당 법정대리인의 동의 여부를 확인하는 목적 외의 용도로 이를 이용하거나 제 3 자에게 제공하지 않습니다.\n" +
                "\n" +
                "8. 개인정보 자동 수집 장치의 설치/운영 및 그 거부에 대한 사항\n" +
                "서비스는 개인정보 자동 수집 장치를 사용하지 않습니다.\n" +
                "\n" +
                "9. 개인정보 보호책임자 작성\n" +
                "① 아크미(‘www.acme.example’이하 ‘acme) 은(는) 개인정보 처리에 관한 업무를 총괄해서 책임지고, 개인정보 처리와 관련한 정보주체의 불만처리 및 피해구제 등을 위하여 아래와 같이 개인정보 보호책임자를 지정하고 있습니다.\n" +
                "▶ 개인정보 보호책임자\n" +
                "성명 : 홍길동\n" +
                "부서 : 개발연구소\n" +
                "직급 : 소장\n" +
                "연락처 : 02-000-0000, privacy@acme.example, 02-000-0001\n" +
                "※ 개인정보 보호 담당부서로 연결됩니다.\n" +
                "\n" +
                "▶ 개인정보 보호 담당부서\n" +
                "부서명 : 개발연구소\n" +
                "담당자 : 홍길동\n" +
                "연락처 : 02-000-0000, privacy@acme.example, 02-000-0001\n" +
                "② 정보주체께서는 “회사”의 서비스(또는 사업)을 이용하시면서 발생한 모든 개인정보 보호 관련 문의, 불만처리, 피해구제 등에 관한 사항을 개인정보 보호책임자 및 담당부서로 문의하실 수 있습니다. “회사”는 정보주체의 문의에 대해 지체 없이 답변 및 처리해드릴 것입니다.\n" +
                "\n" +
                "10. 개인정보 처리방침 변경\n" +
                "① 이 개인정보처리방침은 시행일로부터 적용되며, 법령 및 방침에 따른 변경내용의 추가, 삭제 및 정정이 있는 경우에는 변경사항의 시행 7일 전부터 공지사항을 통하여 고지할 것입니다.\n" +
                "② 개인정보 취급방침 제정일은 2018년 6월 11일이며, 이번 버전을 1.0으로 명시합니다.\n" +
                "③ 정부의 정책 또는 보안기술의 변경 등에 따라 내용의 추가ㆍ삭제 및 수정이 있을 경우에는 개정 최소 10일 전부터 홈페이지의 등을 통해 고지할 것입니다.\n");
    }
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, so the same handler serves both buttons. A click
        // from any other view reaches the default branch and is ignored.
        switch(v.getId()) {
            case R.id.terms_agree:
                // result code telling the caller that the user agreed
                setResult(7501);
                // setResult has to come before finish for the caller's onActivityResult to receive
                // 7501. After finish, the result has already been handed back.
                finish();
                break;
            case R.id.terms_disagree:
                // No setResult call here, so the caller gets whatever result was set earlier,
                // which for a plain Activity defaults to RESULT_CANCELED.
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set ahead of the superclass's onCreate. Keep this order when editing,
        // because the view lookups below depend on the content view already being in place.
        setContentView(R.layout.activity_privacypolicy);
        super.onCreate(savedInstanceState);
        // When isReady returns false, neither scaling nor initViews runs. The buttons then have no
        // listeners, and the text keeps whatever the layout defines.
        if(super.isReady()){
            LinearLayout parent = (LinearLayout) findViewById(R.id.layout_group);
            // The scaler instance is not stored, so any work it does must start from its
            // constructor. It runs before initViews, so the views are looked up after the group
            // has been scaled.
            new ViewGroupScaler(parent,this,this,0);
            initViews();
        }
    }
}
