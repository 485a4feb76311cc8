package com.velrotor.reader;

public class ArchiveSearchActivity extends BaseActivity {
}
