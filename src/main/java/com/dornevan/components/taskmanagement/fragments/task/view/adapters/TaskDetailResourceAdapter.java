package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;

import java.util.ArrayList;

/**
 * Implementa un adaptador para el listado de recursos asignados a la ejecucion de una tarea.
 */
public class TaskDetailResourceAdapter extends ArrayAdapter<TaskDetailResourceItem> {

	/**
	 * The constructor replaces this with the given list, so the adapter and the ArrayAdapter base
	 * share one list instance.
	 */
	private ArrayList<TaskDetailResourceItem> model = new ArrayList<>();
	private Activity context = null;
	private int layoutId = -1;


	/**
	 * Constructor del adaptador, realiza inicializaciones del estado de sus atributos y convierte
	 * el contexto recibido en actividad.
	 *
	 * @param context actividad que contendra la lista
	 * @param listView el ListView que muestra la lista (no se usa).
	 * @param model el listado de recursos a mostrar.
	 */
	public TaskDetailResourceAdapter(Context context, ListView listView, ArrayList<TaskDetailResourceItem> model) {
		super(context, R.layout.task_detail_who_row, model);

		this.layoutId = R.layout.task_detail_who_row;
		this.context = (Activity) context;
		this.model = model;
	}


	/**
	 * Obtiene la vista especificada, inflando el archivo dado para inicializar cada uno de los widgets contenidos.
	 * Este metodo es usado en la iteracion de la lista.
	 *
	 * @param position posicion de elemento que la lista esta buscando mostrar
	 * @param convertView vista que sera reutilizada
	 * @param parent la vista padre a la cual, la vista modificada, deberia adjuntarse.
	 * @return la vista de la fila
	 * @see View
	 */
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent)
	{
		View row = convertView;
		TaskDetailResourceHolder holder = null;

		// New rows are inflated through DataBinding. Recycled rows must come from this adapter,
		// since their tag is cast to TaskDetailResourceHolder.
		if (row==null) {
			ViewDataBinding binding = DataBindingUtil.inflate(context.getLayoutInflater(), layoutId, parent, false);
			row = binding.getRoot();
			holder = new TaskDetailResourceHolder(row);
			row.setTag(holder);
		} else {
			holder = (TaskDetailResourceHolder)row.getTag();
		}

		// Every row is repopulated, recycled or not, so the holder has to reset all the state it
		// sets.
		holder.populateFrom(model.get(position));

		return row;
	}

}
