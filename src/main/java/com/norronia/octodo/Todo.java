package com.norronia.octodo;

class Todo {

    public String name;
    public Boolean isImportant;
    public Boolean isSomeday;

    public Todo(String name, Boolean isImportant, Boolean isSomeday) {

        this.name = name;
        this.isImportant = isImportant;
        this.isSomeday = isSomeday;
    }
}
