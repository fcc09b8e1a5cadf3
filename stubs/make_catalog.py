#!/usr/bin/env python3
"""Makes the shipped catalog (src/main/assets/data/mangotsenior_1100_data_j330_v1.1.db) and the
in-app pack lists (src/main/assets/inapp/inapp{1,2}_db.dsd), standing in for the content
maker's data. The s_info slices point into the sample data files that
stubs/java/com/fentalor/stubs/SampleData.java writes: the layout constants below are its own.
Run from the repository root: python3 stubs/make_catalog.py
"""
import os
import sqlite3

# SampleData's layout: fixed slice sizes in bytes, 3 s of sound per song.
MUSIC, J200, J400, J600, DURATION = 13000, 700, 900, 1100, 3
PACK_BLOCK = MUSIC + J200 + J400 + J600

CATALOG = [  # genre, item id, title, artist, album
    ('trot', 1001, '내 마음의 항구', '김하늘', '항구 1집'),
    ('trot', 1002, '사랑의 정거장', '박초롱', '정거장'),
    ('trot', 1003, '100% 사랑', '이강산', '이강산 베스트'),
    ('trot', 1004, '고향 가는 길', '김하늘', '항구 1집'),
    ('trot', 1005, '봄날의 왈츠', '최바다', '봄날'),
    ('70~80', 2001, "My Friend's Song", 'The Blue Birds', 'Blue Birds'),
    ('70~80', 2002, '별이 빛나는 밤', '한소리', '한소리 2집'),
    ('70~80', 2003, 'Love Letter', 'Sunny Kim', 'Letters'),
    ('70~80', 2004, '청춘 열차', '한소리', '한소리 2집'),
    ('70~80', 2005, '밤 하늘의 노래', 'Lovely Duo', 'Duo'),
    ('medley', 3001, '메들리 신나는 노래', '관광버스 밴드', '메들리 1집'),
    ('medley', 3002, '메들리 추억의 노래', '관광버스 밴드', '메들리 2집'),
    ('medley', 3003, 'Dance Love Medley', 'Party Band', 'Party'),
    ('medley', 3004, '트로트 메들리', '김하늘', '항구 2집'),
]

PACKS = {  # gubun: (first item id, album, titles); LicenseManager.getRequestCode: 24 and 25 songs
    1: (11001, '신바람 이박사 앗싸!! 대박났다 CD 1', [
        '내 나이가 어때서', '안동역에서', '부초같은 인생', '사랑의 밧줄', '반갑다 친구야', '무슨사랑',
        '뿐이고', '고장난 벽시계', '야야야', '꽃나무 인생', '땡벌', '반', '분위기 좋고', '짠짜라', '아파트',
        '서울 대전 대구 부산', '사랑의 트위스트', '있을때 잘해', '요즘여자 요즘남자', '사랑의 이름표', '둥지',
        '남행열차', '세상은 요지경', '나침반']),
    2: (12001, '신바람 이박사 앗싸!! 대박났다 CD 2', [
        '대한팔경', '봄바람 님바람', '처녀총각', '그대여 변치마오', '님과함께', '굳세어라 금순아',
        '경상도 아가씨', '꽃마차', '무너진 사랑탑', '휘파람을 불며', '감격시대', '청산유수', '청춘의 꿈',
        '아리랑', '물레방아 인생', '화류춘몽', '비내리는 고모령', '짝사랑', '추억의 소야곡', '울어라 기타줄',
        '용두산 엘리지', '마음은 서러워도', '엽전 열닷냥', '남원의 애수', '너와나의고향']),
}


def transform(data, position):
    """NativeCall.encryptString (stubs/native/senior1100j330.c): XOR with a key by file position."""
    out = bytearray(data)
    for i in range(len(out)):
        p = (position + i) & 1023
        out[i] ^= (p * 73 + (p >> 3) * 29 + 0x5A) & 0xFF
    return bytes(out)


def info(music, j200, j400, j600, mood):
    return '%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,1' % (music, MUSIC, DURATION, j200, J200, j400, J400, j600, J600, mood)


def search(text):
    return text.lower().replace(' ', '')


def main():
    root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets')
    db_path = os.path.join(root, 'data', 'mangotsenior_1100_data_j330_v1.1.db')
    os.makedirs(os.path.dirname(db_path), exist_ok=True)
    if os.path.exists(db_path):
        os.remove(db_path)
    db = sqlite3.connect(db_path)
    db.executescript('''
        CREATE TABLE T_MUSIC (n_item_id INTEGER PRIMARY KEY, s_music_id TEXT, s_title_search TEXT,
            s_artist_search TEXT, s_title TEXT, s_artist TEXT, s_album TEXT, s_genre TEXT, s_info BLOB,
            n_play_count INTEGER DEFAULT 0, d_play_time TEXT, n_gubun INTEGER DEFAULT 0);
        CREATE TABLE T_BOOKMARK (n_wordbook_idx INTEGER, n_item_id INTEGER, d_date TEXT, n_align INTEGER);
        CREATE TABLE T_WORDBOOK (n_idx INTEGER PRIMARY KEY, s_title TEXT);
    ''')
    in_genre = {}
    for k, (genre, item_id, title, artist, album) in enumerate(CATALOG):
        j = in_genre.get(genre, 0)
        in_genre[genre] = j + 1
        blob = transform(info(j * MUSIC, k * J200, k * J400, k * J600, k % 4).encode(), 0)
        db.execute('INSERT INTO T_MUSIC VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?, 0)',
                   (item_id, 'MS%05d' % item_id, search(title), search(artist), title, artist, album, genre,
                    blob, '2018-05-01 00:00:00'))
    db.commit()
    db.execute('VACUUM')
    db.close()

    for gubun, (first_id, album, titles) in PACKS.items():
        lines = []
        for j, title in enumerate(titles):
            base = j * PACK_BLOCK
            lines.append('\t'.join([str(first_id + j), 'MS%05d' % (first_id + j), search(title), search('이박사'),
                                    title, '이박사', album, 'trot',
                                    info(base, base + MUSIC, base + MUSIC + J200, base + MUSIC + J200 + J400, j % 4)]))
        with open(os.path.join(root, 'inapp', 'inapp%d_db.dsd' % gubun), 'wb') as out:
            out.write(transform('\n'.join(lines).encode(), 0))


if __name__ == '__main__':
    main()
