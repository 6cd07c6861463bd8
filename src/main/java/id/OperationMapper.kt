package id

import hd.OperationItem
import ru.datapax.yaroslavl.R
import ru.lorririx.volga.model.Operation
import util.DateFormatter
import util.ResourceManager

/**
 * Operations as the wallet lists them: the signed amount in roubles and the day.
 */
class OperationMapper(private val rm: ResourceManager) {

    fun mapAll(ops: List<Operation>): List<OperationItem> = ops.map {
        OperationItem(
            id = it.id,
            title = it.title,
            amountText = rm.getString(R.string.main_cash_format, it.amount.toDouble()),
            dateText = it.time?.let { time -> DateFormatter.formatDate(time) }.orEmpty()
        )
    }
}
