CREATE TABLE DownloadCaches(id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, downloadtype TEXT, filename TEXT, downloadedfilesize TEXT, totalfilesize TEXT, downloadedfilename TEXT, updatetime TEXT);
