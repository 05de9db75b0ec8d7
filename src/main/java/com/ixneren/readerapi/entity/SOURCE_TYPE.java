package com.ixneren.readerapi.entity;

public enum SOURCE_TYPE {
    ST_BOOKINTRODUCTION, ST_BOOKDIRECTORY
}
