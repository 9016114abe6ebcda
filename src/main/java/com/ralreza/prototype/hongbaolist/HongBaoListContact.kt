/*
 * Defines the contract between the hong bao list screen and its presenter. Each presenter request
 * (latest item, list page, qiang) returns an Int. Its outcome arrives later through the matching
 * View callback, which is given either a result or an exception, both nullable.
 */
package com.ralreza.prototype.hongbaolist

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoListContact {

    interface Presenter : BasePresenter<View> {
        fun getLeast(groupId: Int, leastId: Int): Int
        fun getList(groupId: Int, refresh: Boolean): Int
        fun qiang(hongbaoId: Int): Int
    }

    interface View : BaseView<Presenter> {
        fun onGetLeastHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?)
        fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?)
        fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?)
    }

}
