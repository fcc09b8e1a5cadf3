/*
 * Lets the manual fragments change pages through the hosting screen; each method is a one-way
 * request with no return value.
 */
package com.fentalor.manual;

/**
 * 매뉴얼 화면(ManualMainActivity)이 구현하고 매뉴얼 프래그먼트가 호출하는 페이지 이동.
 * goBack은 닫기(이전 페이지로), 나머지는 메뉴 구성, 음악 리스트, 노래 검색, 내 노래, 재킷 옵션, 음원 구매 페이지를 연다.
 */
public interface ManualNavigator
{
	public void goBack();

	public void showMenuDivPage();

	public void showMusicListPage();

	public void showSearchPage();

	public void showMyMusicPage();

	public void showJacketPage();

	public void showInAppPage();
}
