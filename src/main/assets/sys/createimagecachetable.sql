CREATE TABLE ImgInfoCacheTab(id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, cachefilename TEXT, updatetime TEXT);
