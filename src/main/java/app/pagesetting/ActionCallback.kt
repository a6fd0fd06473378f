package app.pagesetting

/**
 * 作成完了通知用コールバック
 * @param afterAction 作成完了後アクション
 */
class ActionCallback(

    private val afterAction: () -> Unit,
) : Function0<Unit> {

    /** 作成完了通知 */
    override fun invoke() {
        // コールバックを呼び出し
        afterAction.invoke()
    }
}
