/*
 * Runs a song search screen: every edit of the search box reruns a MusicRepository query for the
 * category taken from the host activity and hands the result to the list adapter. The search
 * category picks both the title shown and which query runs. Tapping a result makes the shared
 * search list the play list when it differs, records the position in MusicLibrary and asks the
 * host to play it. A long press opens MyAlbumListActivity with that position instead. initViews,
 * run from onCreateView, must come before search, refresh or the click handlers, since they all
 * use the views and adapter it creates.
 */
package com.fentalor.activity1100j330.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentalor.activity1100j330.ListEmptyCallback;
import com.fentalor.activity1100j330.MyAlbumListActivity;
import com.fentalor.activity1100j330.PlayerMainActivity;
import com.fentalor.activity1100j330.adapter.MusicListAdapter;
import com.fentalor.activity1100j330.popup.SearchTypePopupActivity;
import com.fentalor.database.MusicRepository;
import com.fentalor.inputmode.InputMethodHelper;
import com.fentalor.inputmode.KeyboardHelper;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.model.Song;
import com.fentalor.seniormusic1100j330.R;
import com.fentalor.session1100j330.MusicLibrary;

import java.util.ArrayList;

public class MusicSearchFragment extends Fragment implements TextWatcher, View.OnClickListener,
    TextView.OnEditorActionListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
    View.OnTouchListener {
  /**
   * Set in onAttach only when the activity implements ListEmptyCallback; otherwise it stays null.
   */
  private ListEmptyCallback hostActivity = null;

  /**
   * Cached inflated layout: onCreateView inflates and initialises only while this is null.
   */
  private View rootView = null;

  // Work Variables
  protected ListView listView = null;
  protected MusicListAdapter adapter = null;

  /**
   * A view id used as a category key; replaced in onAttach by PlayerMainActivity.getCategory() and
   * read by initViews and search.
   */
  public int category = R.id.main_all;
  public EditText searchEdit = null;

  // 1: 영문 입력, 2: 한글 입력
  private int inputLanguage = 2;
  protected int selectedIndex = -1;
  private Button searchTypeButton = null;

  /**
   * Blank input clears the shared search list instead of querying, so "   " shows an empty list
   * while " abc " searches "abc".
   */
  @Override
  public void afterTextChanged(Editable editable) {
    // EditText 필드에 값이 있는 경우에만 search를 수행한다.
    if (searchEdit.getText().toString().trim().length() > 0) {
      search(AppGlobals.searchType, 1, searchEdit.getText().toString().trim());
    } else {
      MusicLibrary.getSearchSongs().clear();
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  /**
   * Only the first inserted character counts, e.g. typing "a" after "가" gives start 1, ch 'a',
   * mode 1. Hangul syllables (0xAC00–0xD7A3) or compatibility jamo (0x3131–0x3163) give 2. Digits,
   * spaces and other characters leave the mode unchanged.
   */
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // 입력된 첫 글자로 영문/한글 입력 모드를 정한다.
    if ((count > 0) && (s.toString().trim().length() > 0)) {
      char ch = s.toString().substring(start).charAt(0);

      if (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z'))) {
        inputLanguage = 1;
      } else if (((ch >= 0xAC00) && (ch <= 0xD7A3)) || ((ch >= 0x3131) && (ch <= 0x3163))) {
        inputLanguage = 2;
      }
    }
  }

  /**
   * Runs before onCreateView, so the category read here is already set when initViews picks the
   * title.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if ((getActivity() != null) && (getActivity() instanceof ListEmptyCallback)) {
      hostActivity = (ListEmptyCallback) getActivity();
    }

    if ((getActivity() != null) && (getActivity() instanceof PlayerMainActivity)) {
      category = ((PlayerMainActivity) getActivity()).getCategory();
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // Reapplies the input mode using the last language detected, then empties the box;
      // setText("") fires afterTextChanged, which clears the results.
      case R.id.search_remove_btn: {
        attachInputHelper();
        searchEdit.setText("");

        KeyboardHelper keyboardHelper = new KeyboardHelper(getActivity());
        keyboardHelper.showKeyboard(searchEdit);
        break;
      }

      case R.id.btn_back: {
        hideKeyboard();
        hostActivity.closeSearch();
        break;
      }

      // The popup changes AppGlobals.searchType and notifies PlayerMainActivity rather than
      // returning a result here.
      case R.id.btn_searchtype: {
        getActivity().startActivity(
            new Intent(getContext(), SearchTypePopupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        break;
      }

      default: {
        break;
      }
    }
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    switch (adapterView.getId()) {
      case R.id.music_list: {
        // ArrayList.equals compares element by element, so the play list is replaced, and the host
        // notified, only when its contents differ.
        ArrayList<Song> cur = MusicLibrary.getSearchSongs();

        // 재생 목록이 검색 결과와 다르면 교체한다.
        if (!MusicLibrary.getPlayList().equals(cur)) {
          MusicLibrary.setPlayList(cur);
          hostActivity.onPlayListChanged();
        }

        // The play list is replaced before the index and item are set, so the position refers to
        // the new list.
        MusicLibrary.setMainCategory(R.id.main_search, selectedIndex);
        MusicLibrary.setCurrentIndex(position);
        MusicLibrary.setCurrentItem(cur.get(position));

        hostActivity.playSong(cur.get(position).getSourceType());
        adapter.notifyDataSetChanged();
        break;
      }

      default: {
        break;
      }
    }

    // Runs for any list, not just music_list.
    hideKeyboard();
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

    // Passes the tapped position with main_search as the list type; returning true consumes the
    // press so no item click follows.
    Intent intent = new Intent(getContext(), MyAlbumListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        .putExtra("mode", 1).putExtra("array_pos", position)
        .putExtra("array_type", R.id.main_search);

    startActivity(intent);
    return true;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Returning false leaves normal touch handling, focus and cursor, to the EditText.
    return false;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    return false;
  }

  // 뷰 참조를 해제한다.
  @Override
  public void onDestroyView() {
    // Clearing the cache makes the next onCreateView inflate and initialise a fresh layout.
    if (rootView != null) {
      rootView = null;
    }

    super.onDestroyView();
  }

  private void initViews() {
    // root group
    LinearLayout layoutViews = (LinearLayout) rootView.findViewById(R.id.layout_group);
    new ViewGroupScaler(layoutViews, getContext(), getActivity());

    // title bar
    ImageButton backButton = (ImageButton) rootView.findViewById(R.id.btn_back);
    backButton.setOnClickListener(this);

    ImageButton imageButton = (ImageButton) rootView.findViewById(R.id.btn_search);
    // The search button in the shared title bar is hidden on this screen.
    imageButton.setVisibility(View.INVISIBLE);

    TextView textView = (TextView) rootView.findViewById(R.id.nav_title);
    switch (category) {
      case R.id.main_all: {
        textView.setText("전체 음악");
        break;
      }

      case R.id.main_7080: {
        textView.setText("7080");
        break;
      }

      case R.id.main_trot: {
        textView.setText("트로트");
        break;
      }

      case R.id.main_medley: {
        textView.setText("메들리");
        break;
      }

      case R.id.main_myalbum: {
        // The album title comes from the saved MYALBUM_INDEX preference, with -1 when none is
        // stored; unknown categories keep the layout's title.
        textView.setText(new MusicRepository().getWordbookTitle(PrefsHelper.getInt(getContext(), "MYALBUM_INDEX", -1)));
        break;
      }

      default: {
        break;
      }
    }

    /************************************************* 검색 *************************************************/
    this.searchEdit = (EditText) rootView.findViewById(R.id.edit_search);
    this.searchEdit.setOnEditorActionListener(this);
    this.searchEdit.addTextChangedListener(this);
    this.searchEdit.setOnTouchListener(this);
    this.attachInputHelper();

    ImageButton buttonSearchRemove = (ImageButton) rootView.findViewById(R.id.search_remove_btn);
    buttonSearchRemove.setOnClickListener(this);

    this.searchTypeButton = (Button) rootView.findViewById(R.id.btn_searchtype);
    this.searchTypeButton.setOnClickListener(this);
    this.updateSearchTypeText();

    /************************************************* 검색 *************************************************/

    listView = (ListView) rootView.findViewById(R.id.music_list);
    // The adapter is given main_search as its list type.
    adapter = new MusicListAdapter(getContext(), getActivity(), listView, R.id.main_search, null, null);
    listView.setOnItemClickListener(this);
    listView.setOnItemLongClickListener(this);
    listView.setAdapter(adapter);
  }

  /**
   * Index 0, 1 or 2 matches the row position chosen in SearchTypePopupActivity; other values keep
   * the current label.
   */
  private void updateSearchTypeText() {
    switch (AppGlobals.searchType) {
      case 0: {
        this.searchTypeButton.setText("전체 검색");
        break;
      }

      case 1: {
        this.searchTypeButton.setText("제목 검색");
        break;
      }

      case 2: {
        this.searchTypeButton.setText("가수 검색");
        break;
      }

      default: {
        break;
      }
    }
  }

  // 검색 View Keyboard, Event 설정
  private void attachInputHelper() {
    // The mode is fixed at call time, so a later language change applies only on the next call.
    InputMethodHelper inputMethodHelper = new InputMethodHelper();
    inputMethodHelper.setInputMode(searchEdit, inputLanguage);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_musicsearch, container, false);
      initViews();
    }

    // Runs about 100 ms after the view is returned, each time the view is created, even if reused.
    // Clearing the text also fires afterTextChanged, so results empty twice. Ticks are ignored.
    final CountDownTimer timer = new CountDownTimer(100, 1) {
      public void onTick(long millisUntilFinished) {
      }

      public void onFinish() {
        searchEdit.setText("");
        MusicLibrary.getSearchSongs().clear();

        // list 초기화
        adapter.notifyDataSetChanged();

        // 검색 View 필드에 Focus 주고 커서 보이게 함.
        searchEdit.requestFocus();

        showKeyboard();
      }
    };

    timer.start();

    return rootView;
  }

  public void refresh() {
    adapter.notifyDataSetChanged();
  }

  /**
   * The four main categories search with the category as a filter; the album category searches the
   * album without it. Any other category leaves the list unchanged but still scrolls it to the
   * top.
   */
  public void search(final int searchType, int flag, String target) {
    switch (category) {
      case R.id.main_all:
      case R.id.main_7080:
      case R.id.main_trot:
      case R.id.main_medley: {
        adapter.setTrackList(new MusicRepository().searchMusic(getContext(), target, searchType, category));
        break;
      }

      case R.id.main_myalbum: {
        adapter.setTrackList(new MusicRepository().searchInAlbum(getContext(), target, searchType));
        break;
      }

      default: {
        break;
      }
    }

    listView.setSelectionFromTop(0, 0);
  }

  public void hideKeyboard() {
    KeyboardHelper keyboardHelper = new KeyboardHelper(getActivity());
    keyboardHelper.hideKeyboard(searchEdit);
  }

  public void showKeyboard() {
    KeyboardHelper keyboardHelper = new KeyboardHelper(getActivity());
    keyboardHelper.showKeyboard(searchEdit);
  }

  /**
   * Linear scan by item id; the first match is selected and no match leaves the scroll position as
   * is.
   */
  public void scrollToCurrentSong() {
    ArrayList<Song> list = MusicLibrary.getSearchSongs();
    for (int i = 0; i < list.size(); i++) {
      Song curSong = list.get(i);
      if (curSong.getItemId() == MusicLibrary.getCurrentItem().getItemId()) {
        listView.setSelection(i);
        break;
      }
    }
  }

  /**
   * Refreshes after a search type change: updates the label and, only when text is present, reruns
   * the search and hides the keyboard.
   */
  public void refreshSearch() {
    this.updateSearchTypeText();

    // EditText 필드에 값이 있는 경우에만 search를 수행한다.
    if (searchEdit.getText().toString().trim().length() > 0) {
      String[] chk_array = getResources().getStringArray(R.array.search_code);
      this.search(AppGlobals.searchType, 1, searchEdit.getText().toString().trim());
      this.hideKeyboard();
    }
  }
}
