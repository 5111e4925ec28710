CREATE TABLE OpenFileCaches(id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, openfilename TEXT, updatetime TEXT);
