package com.ixneren.readerapi.entity;

public interface IBook {
}
