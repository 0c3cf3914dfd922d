/*
 * Builds a page of ContactBean items from a JSON envelope held as a string literal, parsing it
 * synchronously with no model call, loading indicator or subscription. Each array entry is read
 * field by field with defaults, and entries without a position are numbered by their place across
 * pages. A non-200 resultCode sends resultMsg to showError; otherwise the list, possibly empty,
 * goes to setData.
 */
package cn.com.lorvavex.mvp.presenter

import cn.com.lorvavex.base.BasePresenter
import cn.com.lorvavex.mvp.contract.ContactListContract
import cn.com.lorvavex.mvp.model.ContactListModel
import cn.com.lorvavex.mvp.model.bean.ContactBean
import cn.com.lorvavex.net.exception.ExceptionHandle
import org.json.JSONObject

class ContactListPresenter : BasePresenter<ContactListContract.View>() ,ContactListContract.Presenter{

    private val contactListModel by lazy {
        ContactListModel()
    }

    override fun requestData(userID: String, pageNo: Int, pageSize: Int) {
        checkViewAttached()
        mRootView?.let {
            val result = "{\"object\":[{\"ID\":\"2b2f326f86264b9c818c0ec7a5f7e30b\",\"name\":\"短信\",\"content\":\"发送短信的内容1\",\"sender\":\"13000000000\",\"type\":0,\"status\":0},{\"ID\":\"2b2f326f86264b9c818c0ec7a5f7e30c\",\"name\":\"短信\",\"content\":\"发送短信的内容2\",\"sender\":\"13000000000\",\"type\":0,\"status\":0},{\"ID\":\"2b2f326f86264b9c818c0ec7a5f7e30d\",\"name\":\"短信\",\"content\":\"发送短信的内容3\",\"sender\":\"13000000000\",\"type\":0,\"status\":0},{\"ID\":\"2b2f326f86264b9c818c0ec7a5f7e30e\",\"name\":\"短信\",\"content\":\"发送短信的内容4\",\"sender\":\"13000000000\",\"type\":0,\"status\":0},{\"ID\":\"2b2f326f86264b9c818c0ec7a5f7e30f\",\"name\":\"短信\",\"content\":\"发送短信的内容5\",\"sender\":\"13000000000\",\"type\":0,\"status\":0}],\"responseTime\":1517453312743,\"resultCode\":200,\"resultMsg\":\"获取短信列表成功!\"}"
            var root = JSONObject(result)
            val resultCode = root.optInt("resultCode", 0)
            val resultMsg = root.optString("resultMsg","")
            if(resultCode != 200){
                it.showError(resultMsg, ExceptionHandle.errorCode)
            }else {
                val contacts = arrayListOf<ContactBean>()
                val data = root?.optJSONArray("object")
                // When "object" is missing, contacts stays empty and setData still receives it.
                if (data != null) {
                    // The range is inclusive, so it also visits data.length(); optJSONObject
                    // returns null there and for any entry that is not an object, and ?.let skips
                    // those indices.
                    for (index in 0..data.length()) {
                        data.optJSONObject(index)?.let {
                            val ID = it.optString("ID", "")
                            val name = it.optString("name", "")
                            val content = it.optString("content", "")
                            val sender = it.optString("sender", "")
                            val type = it.optInt("type", 0)
                            val status = it.optInt("status", 0)
                            // Fallback numbering is zero-based across pages: with pageNo 2,
                            // pageSize 5 and index 3 the position is (2-1)*5+3 = 8.
                            val position = it.optInt("position", (pageNo - 1) * pageSize + index)
                            // Every built contact starts unchecked, whatever the JSON holds.
                            val isChecked = false
                            contacts.add(ContactBean(ID, name, content, sender, type, status, position, isChecked))
                        }
                    }
                }
                mRootView?.setData(contacts)
            }
        }
    }

    override fun deleteDatas(ids: ArrayList<String>, userID: String) {

    }
}
