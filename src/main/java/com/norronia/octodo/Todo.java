package com.norronia.octodo;

class Todo {

    public String name;
    public Boolean isImportant;
    public Boolean isSomeday;

    public Todo(String mName, Boolean mIsImportant, Boolean mIsSomeday) {

        this.name = mName;
        this.isImportant = mIsImportant;
        this.isSomeday = mIsSomeday;
    }
}
