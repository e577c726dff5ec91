package cn.com.lw.adkit;

class Placeholder {

}
